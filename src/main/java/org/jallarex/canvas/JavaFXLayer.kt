package org.jallarex.canvas

import javafx.scene.canvas.GraphicsContext

/**
 * A layer of a CPCanvas: prepared when the canvas or the layer changes, rendered on every frame.
 */
interface JavaFXLayer {
    /**
     * Whole-pixel sizes, while render can read the canvas's own Double size.
     */
    fun prepare(width: Int, height: Int)

    fun render(g: GraphicsContext?)
}
