package org.jallarex.component.panel

import javafx.scene.layout.VBox
import org.jallarex.component.CPComponent

class CPVerticalPanel : CPComponent {
    override val nativeComponent = VBox()

    fun add(component: CPComponent) {
        // Children stack top to bottom in the order they are added. Adding the same node twice to
        // a VBox throws IllegalArgumentException.
        nativeComponent.children.add(component.nativeComponent)
    }
}
