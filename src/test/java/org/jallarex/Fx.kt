package org.jallarex

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javafx.application.Platform
import javafx.scene.Node
import javafx.scene.SnapshotParameters
import javafx.scene.paint.Color
import kotlin.test.fail

/**
 * Lazy, so Platform.startup runs only once; a second call throws IllegalStateException.
 */
private val toolkit: Unit by lazy {
    Platform.startup {}
    // Keeps the toolkit up after a test closes its last window.
    Platform.setImplicitExit(false)
}

/** Runs block on the FX thread, starting the toolkit once, and gives back its result. */
fun <T> fx(block: () -> T): T {
    toolkit
    val result = CompletableFuture<T>()
    Platform.runLater {
        try {
            result.complete(block())
        } catch (t: Throwable) {
            result.completeExceptionally(t)
        }
    }
    // A failure in block surfaces as ExecutionException, a stall as TimeoutException after ten
    // seconds.
    return result.get(10, TimeUnit.SECONDS)
}

/** Waits, for up to five seconds, until condition holds on the FX thread. */
fun waitUntil(message: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!fx(condition)) {
        if (System.currentTimeMillis() > deadline) fail(message)
        Thread.sleep(20)
    }
}

/** The node's pixel at (x, y), transparent where nothing is drawn. Call on the FX thread. */
fun Node.pixel(x: Int, y: Int): Color =
    snapshot(SnapshotParameters().apply { fill = Color.TRANSPARENT }, null).pixelReader.getColor(x, y)

/**
 * 0.03 per channel absorbs rounding in 8-bit snapshot pixels and blending.
 */
fun Color.near(other: Color) =
    Math.abs(red - other.red) < 0.03 && Math.abs(green - other.green) < 0.03 &&
        Math.abs(blue - other.blue) < 0.03 && Math.abs(opacity - other.opacity) < 0.03
