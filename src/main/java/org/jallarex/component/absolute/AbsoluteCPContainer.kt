package org.jallarex.component.absolute

import javafx.scene.Node
import javafx.scene.layout.Pane
import org.jallarex.component.CPComponent
import org.jallarex.geom.Rectangle2D

/**
 * Children are placed by explicit bounds through setBounds, not by a flowing layout; the
 * two-argument addComponent also takes a stacking layer.
 */
class AbsoluteCPContainer(layout: Layout) : CPComponent {
    private val bounds = LinkedHashMap<CPComponent, Rectangle2D>()

    // Each layout pass lets the Layout set bounds from the current size, then places the children.
    private val pane = object : Pane() {
        override fun layoutChildren() {
            super.layoutChildren()
            layout.layout(this@AbsoluteCPContainer)
            for ((component, b) in bounds) component.nativeComponent.resizeRelocate(b.x, b.y, b.width, b.height)
        }
    }

    override val nativeComponent: Node = pane

    val width: Double
        get() = pane.width

    val height: Double
        get() = pane.height

    // The one-argument form puts the child in the lowest layer, 0.
    fun addComponent(component: CPComponent) = addComponent(component, 0)

    // A higher layer is drawn above a lower one, whatever the order of adding.
    fun addComponent(component: CPComponent, layer: Int) {
        component.nativeComponent.viewOrder = -layer.toDouble()
        pane.children.add(component.nativeComponent)
    }

    fun getBounds(child: CPComponent): Rectangle2D? {
        return bounds[child]
    }

    // Only a change asks for a new layout, so a Layout that sets the same bounds does not loop.
    fun setBounds(component: CPComponent, bounds: Rectangle2D) {
        if (this.bounds.put(component, bounds) != bounds) pane.requestLayout()
    }

    fun setVisible(component: CPComponent, visible: Boolean) {
        component.nativeComponent.isVisible = visible
    }
}
