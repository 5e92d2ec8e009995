/*
 * Links an external single selection to a JavaFX combo box selection model and keeps the index and
 * item in step in both directions. The list holds a copy of the values, taken once at
 * construction.
 */
package org.jallarex.javafx

import com.macrofocus.common.selection.MutableSingleSelection
import com.macrofocus.common.selection.SingleSelectionEvent
import com.macrofocus.common.selection.SingleSelectionListener
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import javafx.scene.control.SingleSelectionModel

class SingleSelectionSingleSelectionModel<E>(val selection: MutableSingleSelection<E>, values: Iterable<E>) : SingleSelectionModel<E>() {

    val list: ObservableList<E> = FXCollections.observableArrayList()

    init {
        values.forEach { list.add(it) }

        selection.addSingleSelectionListener(object : SingleSelectionListener<E> {
            override fun selectionChanged(event: SingleSelectionEvent<E>) {
                // indexOf yields -1 when the item is not among the values.
                selectedIndex = values.indexOf(event.currentSelection)
                selectedItem = event.currentSelection
            }
        })

        selectedIndex = values.indexOf(selection.selected)
        selectedItem = selection.selected

        // This listener is added last, so the initial copy above does not write back into the
        // selection.
        selectedItemProperty().addListener { _, _, _ ->
            selection.selected = selectedItem
        }
    }

    override fun getModelItem(index: Int): E? {
        return list[index]
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
