package org.jallarex.graphics.pressure

/**
 * Turns a density, from 0 to 1, into an intensity from 0 to 1.
 */
fun interface Pressure {
    /**
     * Example: a step at 0.6 maps density 0.75 to 1 and 0.5 to 0.
     */
    fun intensity(density: Double): Double
}
