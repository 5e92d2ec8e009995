// Stand-in for the maker's common library (com.macrofocus.common), which can't be had: only the
// members that this project calls.
package com.macrofocus.common.properties

fun interface PropertyListener<T> {
    fun propertyChanged(oldValue: T, newValue: T)
}

interface Property<T> {
    val value: T

    fun addPropertyListener(listener: PropertyListener<T>)

    fun removePropertyListener(listener: PropertyListener<T>)
}

interface MutableProperty<T> : Property<T> {
    override var value: T
}

class SimpleProperty<T>(initial: T) : MutableProperty<T> {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<PropertyListener<T>>()

    // A set that changes the value tells the listeners; an equal value tells nobody.
    override var value: T = initial
        set(newValue) {
            val oldValue = field
            if (oldValue == newValue) return
            field = newValue
            for (listener in listeners) listener.propertyChanged(oldValue, newValue)
        }

    override fun addPropertyListener(listener: PropertyListener<T>) {
        listeners.add(listener)
    }

    override fun removePropertyListener(listener: PropertyListener<T>) {
        listeners.remove(listener)
    }
}
