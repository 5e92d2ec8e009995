package org.jallarex.component.label

import com.macrofocus.common.properties.Property
import javafx.scene.text.Text
import org.jallarex.component.CPComponent

class CPLabel(text: Property<String>) : CPComponent {
    /**
     * The Text is filled once from the property's current value. No listener is added, so later
     * changes to the property do not show up here.
     */
    override val nativeComponent: Text = Text(text.value)
}
