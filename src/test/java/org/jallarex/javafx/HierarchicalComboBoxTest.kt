/*
 * Tests the hierarchical combo boxes in both orientations: picking in the last box appends to the
 * selection and adds an empty box, and the single-selection model maps a selection to an index in
 * both directions.
 */
package org.jallarex.javafx

import com.macrofocus.common.selection.MutableSelection
import com.macrofocus.common.selection.SimpleSelection
import com.macrofocus.common.selection.SimpleSingleSelection
import javafx.scene.Parent
import javafx.scene.control.ComboBox
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.jallarex.fx

class HierarchicalComboBoxTest {
    private val values = listOf("a", "b", "c")

    @Test
    fun pickingValuesGroupsThemInTheSelection() = fx {
        // Both orientations get the same values and the same assertions.
        val factories = listOf<(MutableSelection<String>) -> Parent>(
            { HorizontalHierarchicalComboBox(it, values) },
            { VerticalHierarchicalComboBox(it, values) })
        for (factory in factories) {
            val selection = SimpleSelection<String>()
            val box = factory(selection)
            @Suppress("UNCHECKED_CAST")
            fun boxes() = box.childrenUnmodifiable.map { it as ComboBox<String> }

            assertEquals(1, boxes().size)
            assertNull(boxes()[0].value)

            boxes().last().value = "a"
            boxes().last().value = "b"
            assertEquals(listOf("a", "b"), selection.toList())
            // Each pick appends to the selection and adds a new empty box at the end.
            assertEquals(listOf("a", "b", null), boxes().map { it.value })

            // A repeated value ends the grouping.
            boxes().last().value = "a"
            assertEquals(listOf("a", "b"), selection.toList())
            assertEquals(listOf("a", "b", null), boxes().map { it.value })

            // Changing an earlier box drops the boxes after it.
            boxes()[0].value = "c"
            assertEquals(listOf("c"), selection.toList())
            assertEquals(listOf("c", null), boxes().map { it.value })
        }
    }

    @Test
    fun singleSelectionModelFollowsTheSelectionBothWays() {
        val selection = SimpleSingleSelection("b")
        // The model indexes into values, so "b" is index 1.
        val model = SingleSelectionSingleSelectionModel(selection, values)
        assertEquals(1, model.selectedIndex)

        model.select("c")
        assertEquals("c", selection.selected)

        selection.selected = "a"
        // A change to the selection moves the model's index too.
        assertEquals(0, model.selectedIndex)
        assertEquals("a", model.selectedItem)
    }
}
