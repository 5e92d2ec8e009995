/*
 * Tests CPCanvas inside a CPWindow by reading snapshot pixels: that each kind of layer draws,
 * redraws when its drawing reports a change, and disappears when removed. Rendering happens later
 * on the FX thread, so checks poll with waitUntil rather than reading a pixel once. Other tests
 * cover size notifications on a window resize, the timing text in the bottom-right corner, and
 * delivery of mouse, wheel, key and context-menu events to each registered listener in order.
 */
package org.jallarex.canvas

import javafx.event.Event
import javafx.scene.canvas.GraphicsContext
import javafx.scene.input.ContextMenuEvent
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.PickResult
import javafx.scene.input.ScrollEvent
import javafx.scene.paint.Color
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.jallarex.fx
import org.jallarex.graphics.CPGraphicsContext2D
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IDrawingListener
import org.jallarex.near
import org.jallarex.pixel
import org.jallarex.waitUntil
import org.jallarex.window.CPWindow
import javafx.scene.input.MouseEvent as FxMouseEvent

/** A drawing whose content can be swapped; changed() tells the listeners. */
class TestDrawing(var content: (GraphicsContext) -> Unit) : IDrawing {
    /**
     * Public so a test can check that removing layers also unregistered the canvas from this
     * drawing.
     */
    val listeners = mutableListOf<IDrawingListener>()

    /**
     * The size is ignored and content gets the native context, so a swapped content only shows
     * once the canvas draws again.
     */
    override fun draw(g: CPGraphicsContext2D, width: Double, height: Double) = content(g.nativeGraphicsContext)

    override fun addIDrawingListener(listener: IDrawingListener) {
        listeners.add(listener)
    }

    override fun removeIDrawingListener(listener: IDrawingListener) {
        listeners.remove(listener)
    }

    /**
     * Notifies listeners in the order they were added; a canvas layer that subscribed redraws in
     * response.
     */
    fun changed() = listeners.forEach { it.iDrawingChanged() }
}

/**
 * Returns a fill of a bar 10 high starting at x; for example, rect(RED, 0.0) covers x 0 to 10, so
 * pixel (5, 5) lands inside it.
 */
fun rect(color: Color, x: Double, width: Double = 10.0) = { g: GraphicsContext ->
    g.fill = color
    g.fillRect(x, 0.0, width, 10.0)
}

class CPCanvasTest {
    /**
     * JavaFX nodes are built on the FX thread, and fx starts the toolkit first.
     */
    private val canvas = fx { CPCanvas() }
    /**
     * The window gives the canvas a size: later checks expect 1000 by 720, such as 600 to 720
     * after narrowing.
     */
    private val window = fx { CPWindow().also { it.content = canvas } }

    @AfterTest
    fun close() = fx { window.window.close() }

    /**
     * y defaults to 5, inside every 10-high bar.
     */
    private fun waitForPixel(x: Int, color: Color, y: Int = 5) =
        waitUntil("pixel ($x, $y) is $color") { canvas.canvas.pixel(x, y).near(color) }

    @Test
    fun layersDrawAtOnceAndCanBeRemoved() {
        val drawing = TestDrawing(rect(Color.BLUE, 20.0))
        // Three kinds of layer sit side by side at x 0, 10 and 20, so each sampled pixel shows
        // exactly one of them.
        canvas.addLayer(GraphicsContextDrawing { g, _, _ -> rect(Color.RED, 0.0)(g.nativeGraphicsContext) })
        canvas.addNativeLayer(object : JavaFXLayer {
            override fun prepare(width: Int, height: Int) {}

            override fun render(g: GraphicsContext?) = rect(Color.LIME, 10.0)(g!!)
        })
        canvas.addLayer(drawing)
        waitForPixel(5, Color.RED)
        waitForPixel(15, Color.LIME)
        waitForPixel(25, Color.BLUE)

        drawing.content = rect(Color.YELLOW, 20.0)
        // Yellow appears only if the canvas listens to the drawing and redraws on iDrawingChanged.
        drawing.changed()
        waitForPixel(25, Color.YELLOW)

        canvas.removeAllLayers()
        // redraw is called explicitly so the emptied canvas is rendered before the pixel is
        // checked.
        canvas.redraw()
        waitForPixel(5, Color.TRANSPARENT)
        // Removing layers must also remove the canvas's listener from the drawing.
        assertTrue(drawing.listeners.isEmpty())
    }

    @Test
    fun canvasFollowsTheWindowAndTellsItsListeners() {
        val sizes = mutableListOf<Pair<Int, Int>>()
        canvas.addCanvasListener { width, height -> sizes.add(width to height) }
        // Narrowing the window to 600 should shrink the canvas to 600 and report 600 by 720, the
        // height unchanged.
        fx { window.window.width = 600.0 }
        waitUntil("canvas shrinks to 600") { canvas.canvas.width == 600.0 && sizes.last() == 600 to 720 }
    }

    @Test
    fun bufferedLayerShowsItsDrawingAndRepreparesOnChange() {
        val drawing = TestDrawing(rect(Color.RED, 0.0))
        // A buffered layer shows what it prepared; blue appearing after changed() shows that it
        // prepares again.
        canvas.addBufferedLayer(drawing)
        waitForPixel(5, Color.RED)
        drawing.content = rect(Color.BLUE, 0.0)
        drawing.changed()
        waitForPixel(5, Color.BLUE)
    }

    // Two translucent shapes overlap from x = 10 to 20: the overlap is denser than either alone.
    private fun overlapping(first: Color, second: Color) = TestDrawing { g ->
        rect(Color.color(first.red, first.green, first.blue, 0.5), 0.0, 20.0)(g)
        // The second bar spans x 10 to 30, so x 10 to 20 is covered by both bars and x 0 to 10 by
        // the first only.
        rect(Color.color(second.red, second.green, second.blue, 0.5), 10.0, 20.0)(g)
    }

    @Test
    fun densityLayerColoursEachPixelByItsDensity() {
        // With no rendering, pressure or palette, the expected result is black with density as
        // alpha: 0.5 for one shape, and 0.5 + 0.5 × (1 − 0.5) = 0.75 where the two overlap.
        canvas.addDensityLayer(null, overlapping(Color.RED, Color.BLUE), null, null)
        waitForPixel(5, Color.color(0.0, 0.0, 0.0, 0.5))
        waitForPixel(15, Color.color(0.0, 0.0, 0.0, 0.75))
        // x 40 is past both bars, which end at 30.
        waitForPixel(40, Color.TRANSPARENT)

        canvas.removeAllLayers()
        // The threshold 0.6 maps density 0.5 to 0 and 0.75 to 1, and the palette maps those to
        // green and white.
        canvas.addDensityLayer(null, overlapping(Color.RED, Color.BLUE), { if (it > 0.6) 1.0 else 0.0 }) {
            Color.GREEN.interpolate(Color.WHITE, it)
        }
        waitForPixel(5, Color.GREEN)
        waitForPixel(15, Color.WHITE)
    }

    @Test
    fun averagingLayerShowsTheAverageColourOpaque() {
        canvas.addAveragingLayer(null, overlapping(Color.RED, Color.BLUE))
        waitForPixel(5, Color.RED)
        // Blue at 0.5 over red at 0.5 gives alpha 0.75, red 0.25 / 0.75 = 1/3 and blue 0.5 / 0.75
        // = 2/3, which the layer shows opaque.
        waitForPixel(15, Color.color(1 / 3.0, 0.0, 2 / 3.0))
        waitForPixel(40, Color.TRANSPARENT)
    }

    @Test
    fun timingIsWrittenOnlyWhileShown() {
        // Scans the bottom-right 100 by 20 block of the 1000 by 720 canvas; snapshot with null
        // parameters fills with white, so any non-white pixel means text was drawn.
        fun cornerDrawn(): Boolean {
            val image = canvas.canvas.snapshot(null, null)
            return (900 until 1000).any { x -> (700 until 720).any { y -> image.pixelReader.getColor(x, y) != Color.WHITE } }
        }
        canvas.showTiming.value = true
        canvas.redraw()
        waitUntil("timing written") { cornerDrawn() }
        canvas.showTiming.value = false
        canvas.redraw()
        waitUntil("timing cleared") { !cornerDrawn() }
    }

    @Test
    fun everyListenerGetsTheEventsUntilRemoved() = fx {
        val heard = mutableListOf<String>()
        // One object serves as both kinds of listener, overriding only pressed and moved.
        fun listener(name: String) = object : MouseListener, MouseMotionListener {
            override fun mousePressed(e: MouseEvent) { heard.add("$name pressed ${e.x},${e.y}") }
            override fun mouseMoved(e: MouseEvent) { heard.add("$name moved ${e.x},${e.y}") }
        }
        val first = listener("first")
        val second = listener("second")
        for (l in listOf(first, second)) {
            canvas.addMouseListener(l)
            canvas.addMouseMotionListener(l)
        }
        canvas.addMouseWheelListener { heard.add("wheel ${it.x},${it.y} ${it.wheelRotation}") }
        canvas.addKeyListener(object : KeyListener {
            override fun keyPressed(key: String) { heard.add("key $key") }
        })
        canvas.addContextMenuListener { x, y -> heard.add("menu $x,$y") }

        // A primary-button mouse event at (3, 4) with the primary button down.
        fun mouse(type: javafx.event.EventType<FxMouseEvent>) = Event.fireEvent(canvas.canvas, FxMouseEvent(
            type, 3.0, 4.0, 0.0, 0.0, MouseButton.PRIMARY, 1,
            false, false, false, false, true, false, false, false, false, false, null))
        mouse(FxMouseEvent.MOUSE_PRESSED)
        mouse(FxMouseEvent.MOUSE_MOVED)
        // A press is expected to focus the canvas, so key events reach it.
        assertTrue(canvas.canvas.isFocused)
        canvas.removeMouseListener(first)
        canvas.removeMouseMotionListener(first)
        mouse(FxMouseEvent.MOUSE_PRESSED)
        mouse(FxMouseEvent.MOUSE_MOVED)
        // A scroll with deltaY 40 is expected to arrive as wheelRotation −40, with the sign
        // flipped.
        Event.fireEvent(canvas.canvas, ScrollEvent(ScrollEvent.SCROLL, 3.0, 4.0, 0.0, 0.0,
            false, false, false, false, false, false, 0.0, 40.0, 0.0, 0.0,
            ScrollEvent.HorizontalTextScrollUnits.NONE, 0.0, ScrollEvent.VerticalTextScrollUnits.NONE, 0.0, 0, null))
        Event.fireEvent(canvas.canvas, KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.A, false, false, false, false))
        Event.fireEvent(canvas.canvas, ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 3.0, 4.0, 0.0, 0.0,
            false, PickResult(canvas.canvas, 3.0, 4.0)))

        // Listeners hear events in the order they were added; after removal only second hears; the
        // key is named "A".
        assertEquals(listOf(
            "first pressed 3,4", "second pressed 3,4", "first moved 3,4", "second moved 3,4",
            "second pressed 3,4", "second moved 3,4", "wheel 3,4 -40.0", "key A", "menu 3,4"), heard)
    }
}
