package org.jallarex.component.label

import com.macrofocus.common.properties.Property
import javafx.scene.text.Text
import org.jallarex.component.CPComponent

class CPLabel(text: Property<String>) : CPComponent {
    /**
     * The Text is filled from the property's current value, and a listener keeps it in step with
     * later changes.
     */
    override val nativeComponent: Text = Text(text.value)

    init {
        text.addPropertyListener { _, newValue -> nativeComponent.text = newValue }
    }
}
