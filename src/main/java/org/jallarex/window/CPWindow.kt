package org.jallarex.window

import javafx.scene.Scene
import javafx.scene.layout.BorderPane
import javafx.stage.Stage
import org.jallarex.component.CPComponent

/**
 * Constructing a CPWindow shows the stage at once, because init sets the scene and calls show(),
 * so any content set afterwards replaces the centre of an already visible window.
 */
class CPWindow(window: Stage? = Stage()) {
    val window: Stage
    val panel = BorderPane()

    init {
        // A null stage is replaced by a freshly created one
        this.window = window ?: Stage()
        // Every window starts at 1000 by 720 with the BorderPane as its scene root.
        val scene = Scene(panel, 1000.0, 720.0)
        this.window.scene = scene
        this.window.show()
    }

    public var menuBar: CPComponent? = null
        set(newMenuBar: CPComponent?) {
            field = newMenuBar
            // The menu bar sits at the top of the window; null takes it away.
            panel.top = newMenuBar?.nativeComponent
        }

    public var content: CPComponent? = null
        set(value) {
            field = value
            // Setting null clears the centre region instead of leaving the previous component
            // displayed.
            if (value != null) {
                panel.center = value.nativeComponent
            } else {
                panel.center = null
            }
        }
}
