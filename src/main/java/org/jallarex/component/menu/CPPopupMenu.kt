package org.jallarex.component.menu

import com.macrofocus.common.command.UICommand
import javafx.scene.Node
import org.jallarex.component.CPComponent

class CPPopupMenu : CPComponent {
    fun add(command: UICommand?) {}

    /**
     * x and y are positions in the coordinate space of component.
     */
    fun show(component: CPComponent, x: Int, y: Int) {}
    override val nativeComponent: Node
        get() = TODO("Not yet implemented")
}
