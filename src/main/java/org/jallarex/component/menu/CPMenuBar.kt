/*
 * Holds a JavaFX MenuBar as its node; each addMenu makes a CPMenu, puts its Menu in the bar and
 * returns it so items can be added.
 */
package org.jallarex.component.menu

import com.macrofocus.common.properties.Property
import javafx.scene.Node
import javafx.scene.control.MenuBar
import org.jallarex.component.CPComponent

class CPMenuBar : CPComponent {
    private val menuBar = MenuBar()

    override val nativeComponent: Node
        get() = menuBar

    fun addMenu(title: Property<String>): CPMenu {
        return CPMenu(title).also { menuBar.menus.add(it.menu) }
    }

    fun addMenu(title: String): CPMenu {
        return CPMenu(title).also { menuBar.menus.add(it.menu) }
    }
}
