package org.jallarex.canvas

import javafx.scene.canvas.Canvas

/**
 * A canvas whose size follows its parent's: with no minimum of its own, the parent can shrink it
 * as well as grow it.
 */
open class ResizableCanvas : Canvas() {
    /**
     * The inherited minimum of a non-resizable node is its current width, which would block
     * shrinking.
     */
    override fun minWidth(height: Double) = 0.0

    override fun minHeight(width: Double) = 0.0
}
