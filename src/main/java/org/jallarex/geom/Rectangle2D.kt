/*
 * Holds an immutable rectangle as origin plus size, compared by value.
 */
package org.jallarex.geom

data class Rectangle2D(val x: Double, val y: Double, val width: Double, val height: Double)
