package org.jallarex.component.absolute

import javafx.scene.Node
import org.jallarex.component.CPComponent
import org.jallarex.geom.Rectangle2D

/**
 * Children are placed by explicit bounds through setBounds, not by a flowing layout; the
 * two-argument addComponent also takes a stacking layer.
 */
class AbsoluteCPContainer(layout: Layout) : CPComponent {
    override val nativeComponent: Node = TODO()

    val width: Double
        get() = TODO("Not yet implemented")

    val height: Double
        get() = TODO("Not yet implemented")

    fun addComponent(component: CPComponent) {}
    fun addComponent(component: CPComponent, layer: Int) {}
    fun getBounds(child: CPComponent): Rectangle2D? {
        TODO("Not yet implemented")
    }

    fun setBounds(component: CPComponent, bounds: Rectangle2D) {}
    fun setVisible(component: CPComponent, visible: Boolean) {}
}
