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
import javafx.scene.canvas.GraphicsContext
import javafx.scene.layout.StackPane
import org.jallarex.component.CPInteractiveComponent
import org.jallarex.graphics.CPGraphicsContext2D
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IDrawingListener
import org.jallarex.graphics.pressure.Pressure

open class CPCanvas : CPInteractiveComponent {
    /**
     * Copy-on-write so the render loop can iterate layers while another thread adds or clears
     * them.
     */
    private val layers = CopyOnWriteArrayList<JavaFXLayer>()
    private val drawings = ConcurrentHashMap<IDrawing, IDrawingListener>()
    private val listeners = ArrayList<CanvasListener>()

    val showTiming: MutableProperty<Boolean> = SimpleProperty(false)

    inner class CanvasComponent: ResizableCanvas() {

        private val dirtyLayers = HashSet<JavaFXLayer>()

        private fun schedulePrepare(layer: JavaFXLayer) {
            dirtyLayers.add(layer)
            prepareTimer.restart()
        }

        fun schedulePrepare() {
            for (layer in layers)
                dirtyLayers.add(layer)
            prepareTimer.restart()
        }

        fun prepare() {
            val width = getWidth()
            val height = getHeight()

            val dirtyLayersCopy: List<JavaFXLayer>
            // Copy and clear under one lock so a layer marked dirty while earlier layers are being
            // prepared is not lost. It stays in the set for the next prepare round.
            synchronized(dirtyLayers) {
                dirtyLayersCopy = ArrayList(dirtyLayers)
                dirtyLayers.clear()
            }
            // Only layers marked dirty since the last round are prepared. After a resize, every
            // layer is in the set.
            for (layer in dirtyLayersCopy) {
                layer.prepare(width.toInt(), height.toInt())
            }
            // Any prepare is followed by a render, so prepared layers always reach the screen.
            scheduleRender()
        }


        fun render() {
            val g: GraphicsContext = this.getGraphicsContext2D()

            // The whole canvas is cleared each frame because every layer redraws from scratch.
            g.clearRect(0.0, 0.0, canvas.width, canvas.height)

            for (layer in layers) {
                // Each layer draws inside save/restore so transforms, clips or paint it sets do
                // not leak into the next layer.
                g.save()
                layer.render(g)
                g.restore()
            }

            val width = getWidth()
            val height = getHeight()
        }

        // Each request restarts this 40 ms timer, so a burst of requests, for example during a
        // resize, runs one prepare.
        protected val prepareTimer: CPTimer = CPHelper.getInstance().createTimer(
                "CanvasPrepareTimer", 40, true,
            object : CPTimerListener {
                override fun timerTriggered() {
                    prepare()
                }
            })

        protected val renderTimer: CPTimer = CPHelper.getInstance().createTimer(
            "CanvasRenderTimer", 40, false,
            object : CPTimerListener {
                override fun timerTriggered() {
                    // GraphicsContext may only be drawn on from the FX application thread. If the
                    // timer fires elsewhere, the render is posted there.
                    if (Platform.isFxApplicationThread()) {
                        // Rendering is skipped while the canvas is hidden.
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
     * Fires on a change of either width or height. Listeners get the new size first, then all
     * layers are re-prepared.
     */
    val listener = InvalidationListener {
        notifySizeChanged(getWidth().toInt(), getHeight().toInt())
        canvas.schedulePrepare()
    }

    init {
        // These listeners are added before the bindings below, so the first size taken from the
        // StackPane already triggers them.
        canvas.widthProperty().addListener(listener)
        canvas.heightProperty().addListener(listener)


        nativeComponent.children.add(canvas)
        // The canvas follows the StackPane's size. Its width and height cannot be set directly.
        canvas.widthProperty().bind(nativeComponent.widthProperty())
        canvas.heightProperty().bind(nativeComponent.heightProperty())

        canvas.schedulePrepare()

    }

    fun addLayer(d: GraphicsContextDrawing) {
        layers.add(object : JavaFXLayer {
            override fun prepare(width: Int, height: Int) {
            }

            // The width and height passed here are the StackPane's size, which the bindings keep
            // equal to the canvas size.
            override fun render(g: GraphicsContext?) {
                d.draw(CPGraphicsContext2D(g!!), getWidth(), getHeight())
            }
        })
    }

    fun addNativeLayer(d: JavaFXLayer) {
        layers.add(d)
    }

    open fun addDensityLayer(rendering: Rendering?, iDrawing: IDrawing, pressure: Pressure?, paletteProvider: PaletteProvider?) {
        TODO("To implement")
    }

    open fun addAveragingLayer(rendering: Rendering?, iDrawing: IDrawing) {
        TODO("To implement")
    }

    open fun addLayer(iDrawing: IDrawing) {
        val layer = DirectJavaFXLayer(iDrawing)

        layers.add(layer)

        // A change in the drawing only re-renders. It does not run prepare again.
        registerDrawing(iDrawing, object : IDrawingListener {
            override fun iDrawingChanged() {
                canvas.scheduleRender()
            }
        })

        canvas.schedulePrepare()
    }

    open fun addBufferedLayer(iDrawing: IDrawing) {
        TODO("To implement")
    }

    private fun registerDrawing(d: IDrawing, l: IDrawingListener) {
        drawings[d] = l
        d.addIDrawingListener(l)
    }

    open fun removeAllLayers() {
        layers.clear()
        // Listeners are detached so the removed drawings no longer call back into this canvas.
        for ((d, l) in this.drawings) {
            d.removeIDrawingListener(l)
        }
        this.drawings.clear()
    }

    open fun getWidth(): Double {
        return nativeComponent.width
    }

    open fun getHeight(): Double {
        return nativeComponent.height
    }

    open fun addCanvasListener(l: CanvasListener) {
        listeners.add(l)
    }

    protected open fun notifySizeChanged(width: Int, height: Int) {
        for (l in listeners) {
            l.sizeChange(width, height)
        }
    }

    fun refresh() {
        canvas.schedulePrepare()
    }

    fun redraw() {
        canvas.scheduleRender()
    }

    ///// MouseListener forwarding

    override fun addMouseListener(l: MouseListener) {
        // These setters replace any earlier handler, so only the most recently added listener gets
        // the events.
        canvas.setOnMouseClicked { e -> l.mouseClicked(JavaFXMouseEvent(e)) }
        canvas.setOnMousePressed { e -> l.mousePressed(JavaFXMouseEvent(e)) }
        canvas.setOnMouseReleased { e -> l.mouseReleased(JavaFXMouseEvent(e)) }
        canvas.setOnMouseEntered { e -> l.mouseEntered(JavaFXMouseEvent(e)) }
        canvas.setOnMouseExited { e -> l.mouseExited(JavaFXMouseEvent(e)) }
    }

    override fun addMouseMotionListener(l: MouseMotionListener) {
        // As with mouse listeners, each call replaces the handlers set by the previous one.
        canvas.setOnMouseDragged { e -> l.mouseDragged(JavaFXMouseEvent(e)) }
        canvas.setOnMouseMoved { e -> l.mouseMoved(JavaFXMouseEvent(e)) }
    }

    override fun removeMouseListener(l: MouseListener) {
        throw NotImplementedError()
    }

    override fun removeMouseMotionListener(l: MouseMotionListener) {
        throw NotImplementedError()
    }

    fun addMouseWheelListener(l: MouseWheelListener) {
        // onScroll when zooming using touch pad and two fingers. See how TODO onZoom can also be used
        //  - onScroll when mouse is moving up or down :-(. See how we could differentiate
        canvas.setOnScroll { e -> l.mouseWheelMoved(object : MouseWheelEvent {
            override val x: Int
                get() = e.x.toInt()
            override val y: Int
                get() = e.y.toInt()
            override val wheelRotation: Double
                get() = - e.deltaY
        }) }
    }

    fun addKeyListener(l: KeyListener) {
        // Key events are not forwarded
    }

    fun addContextMenuListener(l: ContextMenuListener) {
        // Context menu events are not forwarded
    }
}
