/*
 * Exposes, for a cross-platform component, the JavaFX node that displays it.
 */
package org.jallarex.component

import javafx.scene.Node

interface CPComponent {
    val nativeComponent: Node
}
