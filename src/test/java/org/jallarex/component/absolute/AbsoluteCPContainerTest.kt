/*
 * Tests AbsoluteCPContainer: children placed by setBounds, stacked by layer, hidden with
 * setVisible, and repositioned by the Layout on each layout pass.
 */
package org.jallarex.component.absolute

import javafx.scene.layout.Background
import javafx.scene.layout.Region
import javafx.scene.paint.Color
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.jallarex.component.CPComponent
import org.jallarex.fx
import org.jallarex.geom.Rectangle2D
import org.jallarex.near
import org.jallarex.pixel
import org.jallarex.waitUntil
import org.jallarex.window.CPWindow

class AbsoluteCPContainerTest {
    /**
     * Each child is a Region filled with one colour, so a sampled pixel tells which child is on
     * top.
     */
    private fun box(color: Color) = object : CPComponent {
        override val nativeComponent = Region().apply { background = Background.fill(color) }
    }

    @Test
    fun childrenStayAtTheirBoundsInTheirLayers() {
        // Nodes are made once the toolkit has started.
        fx { }
        val top = box(Color.RED)
        val bottom = box(Color.BLUE)
        val edge = box(Color.GREEN)
        // The layout keeps edge at the container's right edge.
        val container = AbsoluteCPContainer { it.setBounds(edge, Rectangle2D(it.width - 50, 0.0, 50.0, 50.0)) }
        val window = fx {
            // top goes in layer 1, and the others go in the default layer.
            container.addComponent(top, 1)
            container.addComponent(bottom)
            container.addComponent(edge)
            container.setBounds(top, Rectangle2D(10.0, 10.0, 100.0, 100.0))
            container.setBounds(bottom, Rectangle2D(60.0, 60.0, 100.0, 100.0))
            CPWindow().also { it.content = container }
        }
        fx {
            window.panel.layout()
            // The container fills the window's 1000 by 720 area.
            assertEquals(listOf(1000.0, 720.0), listOf(container.width, container.height))
            assertEquals(Rectangle2D(10.0, 10.0, 100.0, 100.0), container.getBounds(top))
            // A component that was never added has no bounds.
            assertNull(container.getBounds(box(Color.BLACK)))
            val bounds = bottom.nativeComponent.boundsInParent
            assertEquals(listOf(60.0, 60.0, 100.0, 100.0), listOf(bounds.minX, bounds.minY, bounds.width, bounds.height))
            // Where the two overlap, the higher layer shows, though it was added first.
            assertEquals(Color.RED, container.nativeComponent.pixel(80, 80))
            // Hiding top uncovers the blue of bottom at the same point.
            container.setVisible(top, false)
            assertEquals(Color.BLUE, container.nativeComponent.pixel(80, 80))
            assertEquals(950.0, edge.nativeComponent.layoutX)
            window.window.width = 600.0
        }
        // Polls because the layout after a resize runs later; top keeps its explicit x of 10 while
        // edge moves.
        waitUntil("edge follows the resize") { edge.nativeComponent.layoutX == 550.0 && top.nativeComponent.layoutX == 10.0 }
        fx { window.window.close() }
    }
}
