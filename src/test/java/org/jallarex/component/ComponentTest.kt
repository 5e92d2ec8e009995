/*
 * Checks that the sample application shows its label in a vertical panel, that a label follows its
 * property, and that verticalPanel stacks its children top to bottom.
 */
package org.jallarex.component

import com.macrofocus.common.properties.SimpleProperty
import javafx.scene.layout.Pane
import javafx.scene.layout.VBox
import javafx.scene.text.Text
import javafx.stage.Stage
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.jallarex.component.example.Example
import org.jallarex.component.label.CPLabel
import org.jallarex.fx
import org.jallarex.window.CPWindow

class ComponentTest {
    @Test
    fun exampleShowsItsLabelInAVerticalPanel() = fx {
        val stage = Stage()
        // start is expected to show the stage with a 1000 by 720 scene whose root Pane holds a
        // single VBox with a single Text.
        Example().start(stage)
        assertTrue(stage.isShowing)
        assertEquals(1000.0, stage.scene.width)
        assertEquals(720.0, stage.scene.height)
        val panel = (stage.scene.root as Pane).children.single() as VBox
        assertEquals("This is a test", (panel.children.single() as Text).text)
        stage.close()
    }

    @Test
    fun labelFollowsItsProperty() {
        val property = SimpleProperty("before")
        val label = CPLabel(property)
        assertEquals("before", label.nativeComponent.text)
        property.value = "after"
        assertEquals("after", label.nativeComponent.text)
    }

    @Test
    fun verticalPanelStacksTopToBottom() = fx {
        val panel = verticalPanel {
            label(SimpleProperty("first")) { }
            label(SimpleProperty("second")) { }
        }
        val window = CPWindow()
        window.content = panel
        // Forces a layout pass so boundsInParent holds real positions before they are compared.
        window.panel.layout()
        val (first, second) = panel.nativeComponent.children.map { it.boundsInParent }
        assertEquals(listOf("first", "second"), panel.nativeComponent.children.map { (it as Text).text })
        // The second child's top edge must be at or below the first child's bottom edge.
        assertTrue(second.minY >= first.maxY, "second below first")
        window.window.close()
    }
}
