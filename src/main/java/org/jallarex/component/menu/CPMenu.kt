package org.jallarex.component.menu

import com.macrofocus.common.command.Command
import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.command.UICommand
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.Property
import javafx.scene.Node
import org.jallarex.component.CPComponent

class CPMenu : CPComponent {

    /**
     * A command that is given a view before it runs. The view may be null.
     */
    interface ViewCommand<V> : Command {

        fun setup(view: V?)

    }

    constructor(title: String) {
        TODO("Not yet implemented")
    }

    constructor(title: Property<String>) {
        TODO("Not yet implemented")
    }

    fun addMenu(title: String): CPMenu {
        TODO("Not yet implemented")
    }

    fun addMenu(title: Property<String>): CPMenu {
        TODO("Not yet implemented")
    }

    /**
     * Title, keystroke and command may each be null.
     */
    fun addAction(title: String?, keystroke: String?, command: Command?) {}

    fun addAction(command: UICommand?) {}

    fun addEllipsisAction(title: String, keystroke: String?, command: Command?) {}

    fun addEllipsisAction(command: UICommand?) {}

    fun addCheckBox(title: String, keystroke: String?, property: MutableProperty<Boolean>?) {
    }

    fun addCheckBox(command: ToggleUICommand?) {}

    /**
     * A radio entry bound to property, with one choice for each value in values.
     */
    fun <T> addRadio(title: String, property: MutableProperty<T>?, vararg values: T) {
    }

    /**
     * Radio entries added with the same group act as one set of choices.
     */
    fun addRadio(command: ToggleUICommand, group: ToggleGroup) {}

    fun addLink(property: Property<String>, url: String?) {}

    fun addSeparator() {}
    override val nativeComponent: Node
        get() = TODO("Not yet implemented")
}
