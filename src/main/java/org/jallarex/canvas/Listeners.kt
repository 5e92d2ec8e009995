package org.jallarex.canvas

import javafx.scene.paint.Color
import org.jallarex.graphics.CPGraphicsContext2D

fun interface GraphicsContextDrawing {
    fun draw(g: CPGraphicsContext2D, width: Double, height: Double)
}

fun interface CanvasListener {
    fun sizeChange(width: Int, height: Int)
}

/**
 * A mouse event at (x, y) in the component's coordinates.
 */
interface MouseEvent {
    val x: Int
    val y: Int
}

class JavaFXMouseEvent(val nativeEvent: javafx.scene.input.MouseEvent) : MouseEvent {
    /**
     * toInt truncates toward zero, so x = 3.7 gives 3 and x = -0.4 gives 0.
     */
    override val x: Int
        get() = nativeEvent.x.toInt()
    override val y: Int
        get() = nativeEvent.y.toInt()
}

interface MouseWheelEvent : MouseEvent {
    val wheelRotation: Double
}

interface MouseListener {
    /**
     * Empty defaults let a listener override only the events it needs, as the canvas test does.
     */
    fun mouseClicked(e: MouseEvent) {}

    fun mousePressed(e: MouseEvent) {}

    fun mouseReleased(e: MouseEvent) {}

    fun mouseEntered(e: MouseEvent) {}

    fun mouseExited(e: MouseEvent) {}
}

interface MouseMotionListener {
    fun mouseDragged(e: MouseEvent) {}

    fun mouseMoved(e: MouseEvent) {}
}

fun interface MouseWheelListener {
    fun mouseWheelMoved(e: MouseWheelEvent)
}

/**
 * The key is named as JavaFX's KeyCode names it, such as "A" or "Enter".
 */
interface KeyListener {
    fun keyPressed(key: String) {}

    fun keyReleased(key: String) {}
}

fun interface ContextMenuListener {
    fun contextMenuRequested(x: Int, y: Int)
}

/**
 * How a density layer is rendered; nothing reads it yet.
 */
interface Rendering

/**
 * Turns an intensity, from 0 to 1, into a colour.
 */
fun interface PaletteProvider {
    fun color(intensity: Double): Color
}
