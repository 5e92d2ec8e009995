/*
 * Stacks children top to bottom in a VBox in the order add is called; label builds a CPLabel, runs
 * init on it, then appends it.
 */
package org.jallarex.component.panel

import com.macrofocus.common.properties.Property
import javafx.scene.layout.VBox
import org.jallarex.component.CPComponent
import org.jallarex.component.label.CPLabel

class CPVerticalPanel : CPComponent {
    override val nativeComponent = VBox()

    fun add(component: CPComponent) {
        nativeComponent.children.add(component.nativeComponent)
    }

    fun label(text: Property<String>, init: CPLabel.() -> Unit): CPLabel = CPLabel(text).apply(init).also { add(it) }
}
