/*
 * A JavaFX application that opens a 1000 by 720 window and puts, in its root pane, a vertical
 * panel holding one label bound to a string property.
 */
package org.jallarex.component.example

import com.macrofocus.common.properties.SimpleProperty
import javafx.application.Application
import javafx.scene.Scene
import javafx.scene.layout.Pane
import javafx.stage.Stage
import org.jallarex.component.verticalPanel

class Example : Application() {
    override fun start(primaryStage: Stage) {
        val pane = Pane()
        val scene = Scene(pane, 1000.0, 720.0)
        primaryStage.scene = scene
        primaryStage.show()

        val property = SimpleProperty("This is a test")
        // The root pane takes JavaFX nodes only, so the panel's native node is added.
        pane.children.add(verticalPanel {
            label(property) { }
        }.nativeComponent)

    }
}
