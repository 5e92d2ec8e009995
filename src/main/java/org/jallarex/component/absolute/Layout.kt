package org.jallarex.component.absolute

/**
 * Places the container's children, typically by setBounds from its width and height; the
 * container calls it each time it is laid out.
 */
fun interface Layout {
    /**
     * Runs again after each resize, so bounds derived from the container's size follow it.
     */
    fun layout(container: AbsoluteCPContainer)
}
