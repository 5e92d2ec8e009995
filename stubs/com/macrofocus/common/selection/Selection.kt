// Stand-in for the maker's common library (com.macrofocus.common), which can't be had: only the
// members that this project calls.
package com.macrofocus.common.selection

import java.util.concurrent.CopyOnWriteArrayList

class SelectionEvent<E>

fun interface SelectionListener<E> {
    fun selectionChanged(event: SelectionEvent<E>)
}

/**
 * Iterates the selected elements in selection order.
 */
interface MutableSelection<E> : Iterable<E> {
    var selectedIterable: Iterable<E>

    fun addSelectionListener(listener: SelectionListener<E>)
}

class SimpleSelection<E> : MutableSelection<E> {
    private val listeners = CopyOnWriteArrayList<SelectionListener<E>>()
    private var selected: List<E> = emptyList()

    // Each set tells the listeners, which lets a view rebuild from what it set.
    override var selectedIterable: Iterable<E>
        get() = selected
        set(value) {
            selected = value.toList()
            for (listener in listeners) listener.selectionChanged(SelectionEvent())
        }

    override fun iterator() = selected.iterator()

    override fun addSelectionListener(listener: SelectionListener<E>) {
        listeners.add(listener)
    }
}

class SingleSelectionEvent<E>(val currentSelection: E?)

fun interface SingleSelectionListener<E> {
    fun selectionChanged(event: SingleSelectionEvent<E>)
}

interface MutableSingleSelection<E> {
    var selected: E?

    fun addSingleSelectionListener(listener: SingleSelectionListener<E>)
}

class SimpleSingleSelection<E>() : MutableSingleSelection<E> {
    private val listeners = CopyOnWriteArrayList<SingleSelectionListener<E>>()

    constructor(element: E) : this() {
        selected = element
    }

    // Setting what is already selected fires nothing.
    override var selected: E? = null
        set(value) {
            if (field == value) return
            field = value
            for (listener in listeners) listener.selectionChanged(SingleSelectionEvent(value))
        }

    override fun addSingleSelectionListener(listener: SingleSelectionListener<E>) {
        listeners.add(listener)
    }
}
