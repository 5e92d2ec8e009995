/*
 * Collects commands as items of a JavaFX ContextMenu and can pop them up next to a component,
 * while its node is a MenuButton made on first read over the same items.
 */
package org.jallarex.component.menu

import com.macrofocus.common.command.UICommand
import javafx.scene.Node
import javafx.scene.control.ContextMenu
import javafx.scene.control.MenuItem
import org.jallarex.component.CPComponent

class CPPopupMenu : CPComponent {
    val popup = ContextMenu()

    fun add(command: UICommand?) {
        if (command != null) popup.items.add(menuItem(MenuItem(), command.title, command.keystroke, command))
    }

    fun show(component: CPComponent, x: Int, y: Int) {
        val node = component.nativeComponent
        // x and y are in the component's own coordinates, but show takes screen coordinates, so
        // they are converted.
        val screen = node.localToScreen(x.toDouble(), y.toDouble())
        popup.show(node, screen.x, screen.y)
    }

    // A MenuButton over the same items opens them.
    private val button by lazy { menuButton(popup.items) }

    override val nativeComponent: Node
        get() = button
}
