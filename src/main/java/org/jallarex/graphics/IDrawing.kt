package org.jallarex.graphics

/**
 * Something that draws itself at a given size and tells its listeners when it changes.
 */
interface IDrawing {
    /**
     * Draws to fill width by height; DirectJavaFXLayer passes the canvas's current size.
     */
    fun draw(g: CPGraphicsContext2D, width: Double, height: Double)

    fun addIDrawingListener(listener: IDrawingListener)

    fun removeIDrawingListener(listener: IDrawingListener)
}

fun interface IDrawingListener {
    fun iDrawingChanged()
}
