/*
 * Builds a JavaFX Menu whose items run Commands or stay in step with properties. menuItem sets an
 * item's text, accelerator and action; follow copies a string property's value now and on each
 * change; bind links a check or radio item's selection to a Boolean property both ways. Submenus
 * made by addMenu put their own Menu into this one's items. The node is a MenuButton made on first
 * read and bound to the same items list, so items added later still show in it.
 */
package org.jallarex.component.menu

import com.macrofocus.common.command.Command
import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.command.UICommand
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.Property
import java.awt.Desktop
import java.net.URI
import javafx.beans.binding.Bindings
import javafx.beans.property.BooleanProperty
import javafx.collections.ObservableList
import javafx.scene.Node
import javafx.scene.control.CheckMenuItem
import javafx.scene.control.Menu
import javafx.scene.control.MenuButton
import javafx.scene.control.MenuItem
import javafx.scene.control.RadioMenuItem
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.control.ToggleGroup
import javafx.scene.input.KeyCombination
import org.jallarex.component.CPComponent

/**
 * An item titled title that runs command when chosen; a keystroke such as "Shortcut+O" becomes its
 * accelerator.
 */
internal fun <I : MenuItem> menuItem(item: I, title: String?, keystroke: String?, command: Command?): I {
    item.text = title
    if (keystroke != null) item.accelerator = KeyCombination.keyCombination(keystroke)
    // A null command gives an item that does nothing when chosen.
    item.setOnAction { command?.execute() }
    return item
}

/**
 * A node that shows items in a drop-down when clicked.
 */
internal fun menuButton(items: ObservableList<MenuItem>) = MenuButton().apply { Bindings.bindContent(this.items, items) }

// set gets the property's value now and each later one.
private fun follow(property: Property<String>, set: (String) -> Unit) {
    set(property.value)
    // The first value is set before listening, so the target does not wait for a change to get its
    // text.
    property.addPropertyListener { _, newValue -> set(newValue) }
}

class CPMenu : CPComponent {

    /**
     * A Command that can also be given a view, which may be null, through setup.
     */
    interface ViewCommand<V> : Command {

        fun setup(view: V?)

    }

    val menu = Menu()

    constructor(title: String) {
        menu.text = title
    }

    constructor(title: Property<String>) {
        follow(title) { menu.text = it }
    }

    /**
     * The submenu is already attached when returned, so items added to it show under this menu.
     */
    fun addMenu(title: String): CPMenu {
        return CPMenu(title).also { menu.items.add(it.menu) }
    }

    fun addMenu(title: Property<String>): CPMenu {
        return CPMenu(title).also { menu.items.add(it.menu) }
    }

    fun addAction(title: String?, keystroke: String?, command: Command?) {
        menu.items.add(menuItem(MenuItem(), title, keystroke, command))
    }

    fun addAction(command: UICommand?) {
        if (command != null) addAction(command.title, command.keystroke, command)
    }

    // The ellipsis tells that the item opens a dialog.
    fun addEllipsisAction(title: String, keystroke: String?, command: Command?) = addAction("$title...", keystroke, command)

    fun addEllipsisAction(command: UICommand?) {
        if (command != null) addEllipsisAction(command.title, command.keystroke, command)
    }

    /**
     * The item runs no command; a null property leaves its check state unbound.
     */
    fun addCheckBox(title: String, keystroke: String?, property: MutableProperty<Boolean>?) {
        val item = menuItem(CheckMenuItem(), title, keystroke, null)
        if (property != null) bind(item.selectedProperty(), property)
        menu.items.add(item)
    }

    fun addCheckBox(command: ToggleUICommand?) {
        if (command != null) addCheckBox(command.title, command.keystroke, command.selected)
    }

    /**
     * Adds a submenu titled title holding one radio item per value, each labelled by toString,
     * with the item equal to the property's value selected; for values 1, 2, 3 and a value of 2,
     * only item 2 is checked. Choosing an item writes its value, and a later property change
     * rechecks the matching item.
     */
    fun <T> addRadio(title: String, property: MutableProperty<T>?, vararg values: T) {
        val group = ToggleGroup()
        val entry = Menu(title)
        for (value in values) {
            val item = RadioMenuItem(value.toString())
            item.toggleGroup = group
            item.isSelected = property?.value == value
            // Only a selection writes, because the group unselects the previous item on each
            // choice and that event must not touch the property.
            item.selectedProperty().addListener { _, _, selected -> if (selected) property?.value = value }
            property?.addPropertyListener { _, newValue -> item.isSelected = newValue == value }
            entry.items.add(item)
        }
        menu.items.add(entry)
    }

    /**
     * The group comes from the caller, so items for several commands can exclude one another.
     */
    fun addRadio(command: ToggleUICommand, group: ToggleGroup) {
        val item = menuItem(RadioMenuItem(), command.title, command.keystroke, null)
        item.toggleGroup = group
        bind(item.selectedProperty(), command.selected)
        menu.items.add(item)
    }

    /**
     * Opens url in the desktop's browser; a null url gives an item that opens nothing.
     */
    fun addLink(property: Property<String>, url: String?) {
        val item = menuItem(MenuItem(), null, null, url?.let { Command { Desktop.getDesktop().browse(URI(it)) } })
        follow(property) { item.text = it }
        menu.items.add(item)
    }

    fun addSeparator() {
        menu.items.add(SeparatorMenuItem())
    }

    // A JavaFX Menu is not a Node: a MenuButton over the same items shows it.
    private val button by lazy { menuButton(menu.items).apply { textProperty().bind(menu.textProperty()) } }

    override val nativeComponent: Node
        get() = button

    // Both ways; equal values do not fire, which stops the loop.
    private fun bind(selected: BooleanProperty, property: MutableProperty<Boolean>) {
        selected.value = property.value
        selected.addListener { _, _, newValue -> property.value = newValue }
        property.addPropertyListener { _, newValue -> selected.value = newValue }
    }
}
