/*
 * Draws a stack of layers on a JavaFX Canvas that fills a StackPane, and passes that canvas's
 * input events to registered listeners. A size change or a drawing change marks layers dirty and
 * restarts prepareTimer. When that timer fires, prepare() drains the dirty set, calls each of
 * those layers' prepare with the current size, and restarts renderTimer. render() then runs on the
 * FX thread and paints every layer in list order. Each listener attached to a drawing is recorded
 * in drawings, so removeAllLayers can detach it again.
 */
package org.jallarex.canvas

import com.macrofocus.common.crossplatform.CPHelper
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import com.macrofocus.common.timer.CPTimer
import com.macrofocus.common.timer.CPTimerListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javafx.application.Platform
import javafx.beans.InvalidationListener
import javafx.scene.SnapshotParameters
import javafx.scene.canvas.Canvas
import javafx.scene.canvas.GraphicsContext
import javafx.scene.image.Image
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color
import javafx.scene.text.TextAlignment
import org.jallarex.component.CPInteractiveComponent
import org.jallarex.graphics.CPGraphicsContext2D
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IDrawingListener
import org.jallarex.graphics.pressure.Pressure

open class CPCanvas : CPInteractiveComponent {
    /**
     * List order is paint order, so layers added later are drawn over earlier ones; the
     * copy-on-write list lets render iterate a snapshot while layers are added or cleared.
     */
    private val layers = CopyOnWriteArrayList<JavaFXLayer>()
    /**
     * Maps each drawing to the listener attached to it; registering the same drawing again
     * replaces its entry here.
     */
    private val drawings = ConcurrentHashMap<IDrawing, IDrawingListener>()
    private val listeners = ArrayList<CanvasListener>()
    private val mouseListeners = CopyOnWriteArrayList<MouseListener>()
    private val mouseMotionListeners = CopyOnWriteArrayList<MouseMotionListener>()
    private val mouseWheelListeners = CopyOnWriteArrayList<MouseWheelListener>()
    private val keyListeners = CopyOnWriteArrayList<KeyListener>()
    private val contextMenuListeners = CopyOnWriteArrayList<ContextMenuListener>()

    /**
     * When true, render writes its own elapsed time on the canvas.
     */
    val showTiming: MutableProperty<Boolean> = SimpleProperty(false)

    inner class CanvasComponent: ResizableCanvas() {

        // Layers waiting for prepare; as a set, a layer marked several times before the timer
        // fires is prepared once. Every access synchronizes on the set itself.
        private val dirtyLayers = HashSet<JavaFXLayer>()

        fun schedulePrepare(layer: JavaFXLayer) {
            synchronized(dirtyLayers) {
                dirtyLayers.add(layer)
            }
            prepareTimer.restart()
        }

        // Marks every current layer dirty; used for size changes, refresh and the first paint.
        fun schedulePrepare() {
            synchronized(dirtyLayers) {
                for (layer in layers)
                    dirtyLayers.add(layer)
            }
            prepareTimer.restart()
        }

        // The dirty set is copied and cleared under the lock, and the layers are prepared outside
        // it, so layers marked during preparation go into the fresh set for the next round. Sizes
        // are truncated, e.g. a width of 640.7 is passed as 640.
        fun prepare() {
            val width = getWidth()
            val height = getHeight()

            val dirtyLayersCopy: List<JavaFXLayer>
            synchronized(dirtyLayers) {
                dirtyLayersCopy = ArrayList(dirtyLayers)
                dirtyLayers.clear()
            }
            for (layer in dirtyLayersCopy) {
                layer.prepare(width.toInt(), height.toInt())
            }
            scheduleRender()
        }


        // Clears the whole canvas, then paints the layers; save and restore around each layer keep
        // one layer's fill or transform changes from reaching the next.
        fun render() {
            val start = System.nanoTime()
            val g: GraphicsContext = graphicsContext2D

            g.clearRect(0.0, 0.0, canvas.width, canvas.height)

            for (layer in layers) {
                g.save()
                layer.render(g)
                g.restore()
            }

            val width = getWidth()
            val height = getHeight()
            // The time this render took is written in the bottom right corner.
            if (showTiming.value) {
                g.save()
                g.fill = Color.BLACK
                g.textAlign = TextAlignment.RIGHT
                // The text is right-aligned 5 px in from the right and bottom edges, e.g.
                // 12,340,000 ns elapsed prints "12.3 ms".
                g.fillText("%.1f ms".format((System.nanoTime() - start) / 1e6), width - 5, height - 5)
                g.restore()
            }
        }

        // Fires prepare(), which in turn schedules a render, so dirty layers are never painted
        // before being prepared.
        protected val prepareTimer: CPTimer = CPHelper.getInstance().createTimer(
                "CanvasPrepareTimer", 40, true,
            object : CPTimerListener {
                override fun timerTriggered() {
                    prepare()
                }
            })

        // Painting must happen on the FX thread, so a trigger on any other thread is posted there
        // with runLater; a hidden canvas is not painted at all.
        protected val renderTimer: CPTimer = CPHelper.getInstance().createTimer(
            "CanvasRenderTimer", 40, false,
            object : CPTimerListener {
                override fun timerTriggered() {
                    if (Platform.isFxApplicationThread()) {
                        if (canvas.isVisible)
                            render()

                    } else {
                        Platform.runLater {
                            if (canvas.isVisible)
                                render() }
                    }
                }
            })

        fun scheduleRender() {
            renderTimer.restart()
        }

    }

    val canvas =
        CanvasComponent()


    override val nativeComponent: StackPane = StackPane()

    /**
     * Fires when the canvas width or height changes, tells size listeners the truncated size and
     * re-prepares every layer, since buffered images are made at a fixed size.
     */
    val listener = InvalidationListener {
        notifySizeChanged(getWidth().toInt(), getHeight().toInt())
        canvas.schedulePrepare()
    }

    /**
     * The canvas size is bound to the pane, so resizing the pane is what drives listener; the last
     * call ensures a first prepare and render happen even if no size change occurs.
     */
    init {
        canvas.widthProperty().addListener(listener)
        canvas.heightProperty().addListener(listener)


        nativeComponent.children.add(canvas)
        canvas.widthProperty().bind(nativeComponent.widthProperty())
        canvas.heightProperty().bind(nativeComponent.heightProperty())

        canvas.schedulePrepare()

    }

    /**
     * The wrapper has nothing to prepare and draws with the current size at each render; no
     * drawing listener is attached, so its changes appear only on redraw, refresh or another
     * render.
     */
    fun addLayer(d: GraphicsContextDrawing) {
        layers.add(object : JavaFXLayer {
            override fun prepare(width: Int, height: Int) {
            }

            override fun render(g: GraphicsContext?) {
                d.draw(CPGraphicsContext2D(g!!), getWidth(), getHeight())
            }
        })
    }

    /**
     * Only appended; this layer's prepare runs at the next schedulePrepare() of all layers, such
     * as a resize or refresh.
     */
    fun addNativeLayer(d: JavaFXLayer) {
        layers.add(d)
    }

    /**
     * Each pixel's density, how much of the drawing covers it, is read from its opacity and shown
     * in the palette's colour for its intensity.
     */
    open fun addDensityLayer(rendering: Rendering?, iDrawing: IDrawing, pressure: Pressure?, paletteProvider: PaletteProvider?) {
        addBufferedLayer(BufferedLayer(iDrawing) { color ->
            val intensity = pressure?.intensity(color.opacity) ?: color.opacity
            paletteProvider?.color(intensity) ?: Color(0.0, 0.0, 0.0, intensity)
        })
    }

    /**
     * Each covered pixel shows the average colour drawn over it, at full opacity.
     */
    open fun addAveragingLayer(rendering: Rendering?, iDrawing: IDrawing) {
        // For example a pixel (0.2, 0.4, 0.6) at opacity 0.3 becomes (0.2, 0.4, 0.6) at opacity
        // 1.0.
        addBufferedLayer(BufferedLayer(iDrawing) { color -> Color(color.red, color.green, color.blue, 1.0) })
    }

    /**
     * Changes to this drawing only schedule a render, with no re-prepare of its layer; the added
     * layer is prepared with all others by schedulePrepare().
     */
    open fun addLayer(iDrawing: IDrawing) {
        val layer = DirectJavaFXLayer(iDrawing)

        layers.add(layer)

        registerDrawing(iDrawing, object : IDrawingListener {
            override fun iDrawingChanged() {
                canvas.scheduleRender()
            }
        })

        canvas.schedulePrepare()
    }

    /**
     * With no recolouring the snapshot is drawn exactly as captured.
     */
    open fun addBufferedLayer(iDrawing: IDrawing) {
        addBufferedLayer(BufferedLayer(iDrawing, null))
    }

    private fun addBufferedLayer(layer: BufferedLayer) {
        layers.add(layer)

        // A change in the drawing re-prepares this layer alone, then renders.
        registerDrawing(layer.iDrawing, object : IDrawingListener {
            override fun iDrawingChanged() {
                canvas.schedulePrepare(layer)
            }
        })

        canvas.schedulePrepare(layer)
    }

    /**
     * Draws the drawing into an off-screen image when prepared, recolouring each covered pixel if
     * recolor is given, and draws that image on each render.
     */
    private class BufferedLayer(val iDrawing: IDrawing, val recolor: ((Color) -> Color)?) : JavaFXLayer {
        @Volatile
        private var image: Image? = null

        // Off-screen drawing and snapshots must run on the FX thread. Renders are posted there
        // after this, so they see the new image.
        override fun prepare(width: Int, height: Int) = Platform.runLater {
            // A zero or negative size, as before the pane is laid out, drops the image so render
            // draws nothing for this layer.
            if (width <= 0 || height <= 0) {
                image = null
                return@runLater
            }
            val offScreen = Canvas(width.toDouble(), height.toDouble())
            iDrawing.draw(CPGraphicsContext2D(offScreen.graphicsContext2D), width.toDouble(), height.toDouble())
            // The transparent fill leaves uncovered pixels at opacity 0, which the recolour loop
            // skips, so lower layers show through them.
            val snapshot = offScreen.snapshot(SnapshotParameters().apply { fill = Color.TRANSPARENT }, null)
            if (recolor != null) {
                // Visits every pixel once, e.g. 800 by 600 gives 480,000 reads.
                for (y in 0 until height) for (x in 0 until width) {
                    val color = snapshot.pixelReader.getColor(x, y)
                    if (color.opacity > 0) snapshot.pixelWriter.setColor(x, y, recolor.invoke(color))
                }
            }
            // The image is published only once recolouring is complete, and the volatile field
            // lets render on any thread see the finished image.
            image = snapshot
        }

        override fun render(g: GraphicsContext?) {
            image?.let { g!!.drawImage(it, 0.0, 0.0) }
        }
    }

    /**
     * Keeps the pair so the listener can be removed later.
     */
    private fun registerDrawing(d: IDrawing, l: IDrawingListener) {
        drawings[d] = l
        d.addIDrawingListener(l)
    }

    /**
     * Nothing is rendered here, so the last painted frame stays on the canvas until the next
     * render.
     */
    open fun removeAllLayers() {
        layers.clear()
        for ((d, l) in this.drawings) {
            d.removeIDrawingListener(l)
        }
        this.drawings.clear()
    }

    /**
     * Read from the pane rather than the canvas; with the binding they agree once it has
     * propagated.
     */
    open fun getWidth(): Double {
        return nativeComponent.width
    }

    open fun getHeight(): Double {
        return nativeComponent.height
    }

    open fun addCanvasListener(l: CanvasListener) {
        listeners.add(l)
    }

    /**
     * Listeners are called in the order they were added.
     */
    protected open fun notifySizeChanged(width: Int, height: Int) {
        for (l in listeners) {
            l.sizeChange(width, height)
        }
    }

    /**
     * refresh re-prepares every layer and then renders; redraw only repaints with whatever each
     * layer last prepared.
     */
    fun refresh() {
        canvas.schedulePrepare()
    }

    fun redraw() {
        canvas.scheduleRender()
    }

    ///// MouseListener forwarding

    init {
        // The handlers are set once and pass each event to every listener in the lists.
        canvas.setOnMouseClicked { e -> mouseListeners.forEach { it.mouseClicked(JavaFXMouseEvent(e)) } }
        canvas.setOnMousePressed { e ->
            // A click gives the canvas the keyboard focus, so key events reach it.
            canvas.requestFocus()
            mouseListeners.forEach { it.mousePressed(JavaFXMouseEvent(e)) }
        }
        canvas.setOnMouseReleased { e -> mouseListeners.forEach { it.mouseReleased(JavaFXMouseEvent(e)) } }
        canvas.setOnMouseEntered { e -> mouseListeners.forEach { it.mouseEntered(JavaFXMouseEvent(e)) } }
        canvas.setOnMouseExited { e -> mouseListeners.forEach { it.mouseExited(JavaFXMouseEvent(e)) } }
        canvas.setOnMouseDragged { e -> mouseMotionListeners.forEach { it.mouseDragged(JavaFXMouseEvent(e)) } }
        canvas.setOnMouseMoved { e -> mouseMotionListeners.forEach { it.mouseMoved(JavaFXMouseEvent(e)) } }
        // onScroll when zooming using touch pad and two fingers. See how TODO onZoom can also be used
        //  - onScroll when mouse is moving up or down :-(. See how we could differentiate
        canvas.setOnScroll { e -> mouseWheelListeners.forEach { it.mouseWheelMoved(object : MouseWheelEvent {
            override val x: Int
                get() = e.x.toInt()
            override val y: Int
                get() = e.y.toInt()
            override val wheelRotation: Double
                get() = - e.deltaY
        }) } }
        canvas.setOnKeyPressed { e -> keyListeners.forEach { it.keyPressed(e.code.getName()) } }
        canvas.setOnKeyReleased { e -> keyListeners.forEach { it.keyReleased(e.code.getName()) } }
        // Coordinates are truncated to whole pixels, e.g. 10.9 becomes 10.
        canvas.setOnContextMenuRequested { e -> contextMenuListeners.forEach { it.contextMenuRequested(e.x.toInt(), e.y.toInt()) } }
    }

    /**
     * The copy-on-write lists let a listener be added or removed during dispatch without
     * disturbing the loop in progress.
     */
    override fun addMouseListener(l: MouseListener) {
        mouseListeners.add(l)
    }

    override fun addMouseMotionListener(l: MouseMotionListener) {
        mouseMotionListeners.add(l)
    }

    override fun removeMouseListener(l: MouseListener) {
        mouseListeners.remove(l)
    }

    override fun removeMouseMotionListener(l: MouseMotionListener) {
        mouseMotionListeners.remove(l)
    }

    fun addMouseWheelListener(l: MouseWheelListener) {
        mouseWheelListeners.add(l)
    }

    fun addKeyListener(l: KeyListener) {
        keyListeners.add(l)
    }

    fun addContextMenuListener(l: ContextMenuListener) {
        contextMenuListeners.add(l)
    }
}
