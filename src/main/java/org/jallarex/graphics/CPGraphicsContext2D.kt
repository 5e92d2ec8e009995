package org.jallarex.graphics

import javafx.scene.canvas.GraphicsContext

/**
 * The context a drawing draws on.
 */
class CPGraphicsContext2D(val nativeGraphicsContext: GraphicsContext)
