package org.jallarex.canvas

import javafx.scene.canvas.GraphicsContext
import org.jallarex.graphics.CPGraphicsContext2D
import org.jallarex.graphics.IDrawing

/**
 * Draws the drawing straight onto the canvas, at the canvas size, on each render.
 */
class DirectJavaFXLayer(private val drawing: IDrawing) : JavaFXLayer {
    override fun prepare(width: Int, height: Int) {
    }

    override fun render(g: GraphicsContext?) {
        // g must not be null; the drawing gets the canvas's size at each render, so prepare keeps
        // nothing.
        drawing.draw(CPGraphicsContext2D(g!!), g.canvas.width, g.canvas.height)
    }
}
