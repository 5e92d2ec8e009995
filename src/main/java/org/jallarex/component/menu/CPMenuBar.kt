package org.jallarex.component.menu

import com.macrofocus.common.properties.Property
import javafx.scene.Node
import org.jallarex.component.CPComponent

/**
 * The menu bar's top-level menus are added by addMenu, by plain title or by property.
 */
class CPMenuBar : CPComponent {
    override val nativeComponent: Node
        get() = TODO("Not yet implemented")

    /**
     * Returns the new menu so that its items can be added to it.
     */
    fun addMenu(title: Property<String>): CPMenu {
        TODO("Not yet implemented")
    }

    fun addMenu(title: String): CPMenu {
        TODO("Not yet implemented")
    }
}
