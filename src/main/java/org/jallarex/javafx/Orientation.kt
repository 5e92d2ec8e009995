/*
 * Names the two directions a component can be laid out in.
 */
package org.jallarex.javafx

enum class Orientation {
    Vertical,
    Horizontal
}
