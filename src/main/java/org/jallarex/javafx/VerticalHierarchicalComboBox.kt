/*
 * Lays out a selection path as a vertical column of combo boxes: one box for each element
 * currently in the shared selection, then an empty box for extending the path. All boxes list the
 * same values. A change in any box collects the items from the top down to the changed box and
 * assigns them to the selection. The selection listener in init then recreates the column to
 * match.
 */
package org.jallarex.javafx

import com.macrofocus.common.selection.MutableSelection
import com.macrofocus.common.selection.SelectionEvent
import com.macrofocus.common.selection.SelectionListener
import com.macrofocus.common.selection.SimpleSingleSelection
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.scene.control.ComboBox
import javafx.scene.layout.VBox

/**
 *
 * Shows subsequent comboboxes by appending them vertically.
 * When one setting changes, all subsequent combo boxes may change as well.
 *
 */
open class VerticalHierarchicalComboBox<E>(val selection: MutableSelection<E>, val values: Iterable<E>) : VBox() {

    private val comboBoxes = mutableListOf<ComboBox<E>>()
    private val itemListener = GroupByItemListener()

    init {
        selection.addSelectionListener(object : SelectionListener<E> {
            override fun selectionChanged(event: SelectionEvent<E>) {
                createComboBoxes()
            }
        })

        createComboBoxes()
    }

    fun createComboBoxes() {
        for (comboBox in comboBoxes) {
            comboBox.selectionModel.selectedItemProperty().removeListener(itemListener)
        }

        children.clear()
        comboBoxes.clear()

        for (e in selection) {
            val comboBox = createComboBox(e)

            comboBoxes.add(comboBox)
        }

        // The trailing box starts with no item, so with an empty selection the column holds just
        // this one box.
        val lastComboBox = createComboBox(null)

        comboBoxes.add(lastComboBox)

        for (comboBox in comboBoxes) {
            children.add(comboBox)
            comboBox.selectionModel.selectedItemProperty().addListener(itemListener)
        }
    }

    protected fun createComboBox(element: E?): ComboBox<E> {
        val selection = if (element != null) SimpleSingleSelection<E>(element) else SimpleSingleSelection<E>()
        val comboBoxModel = SingleSelectionSingleSelectionModel(selection, values)
        return createComboBox(comboBoxModel)
    }

    protected fun createComboBox(comboBoxModel: SingleSelectionSingleSelectionModel<E>): ComboBox<E> {
        val comboBox = ComboBox<E>()

        comboBox.items = comboBoxModel.list
        comboBox.selectionModel.select(comboBoxModel.selectedItem)
        comboBox.selectionModel = comboBoxModel

        return comboBox
    }

    /**
     * Example: with boxes A, B, C, selecting D in the middle box assigns [A, D] and drops C.
     */
    private inner class GroupByItemListener : ChangeListener<E> {
        override fun changed(observable: ObservableValue<out E>?, oldValue: E?, newValue: E?) {
            val groupBy = mutableListOf<E>()
            val selected = HashSet<E>()

            for (comboBox in comboBoxes) {
                val item = comboBox.selectionModel.selectedItem
                // Collection also stops at an empty box or at an item already taken higher up, so
                // the path never repeats an item.
                if (item == null || selected.contains(item)) {
                    break
                }

                selected.add(item)
                groupBy.add(item)

                // Stopping at the box that fired discards every deeper level, so a change near the
                // top shortens the path to that box.
                if (observable == comboBox.selectionModel.selectedItemProperty()) {
                    break
                }
            }

            selection.selectedIterable = groupBy
        }
    }
}
