/*
 * Tests menus built from titles, lambdas and UICommands: labels, accelerators and execution order;
 * check boxes and radio items kept in step with properties in both directions; a window's menu bar
 * slot; and a popup anchored at a point in a component. The ran list records each execution so
 * order can be checked.
 */
package org.jallarex.component.menu

import com.macrofocus.common.command.ToggleUICommand
import com.macrofocus.common.command.UICommand
import com.macrofocus.common.properties.MutableProperty
import com.macrofocus.common.properties.SimpleProperty
import javafx.scene.control.CheckMenuItem
import javafx.scene.control.Menu
import javafx.scene.control.MenuButton
import javafx.scene.control.MenuItem
import javafx.scene.control.RadioMenuItem
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.control.ToggleGroup
import javafx.scene.input.KeyCombination
import javafx.scene.layout.Region
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.jallarex.component.CPComponent
import org.jallarex.fx
import org.jallarex.window.CPWindow

class MenuTest {
    /**
     * Shared by every command and lambda in a test, in execution order.
     */
    private val ran = mutableListOf<String>()

    /**
     * Builds a toggle command that records its title when run; selected starts false.
     */
    private fun command(title: String, keystroke: String? = null) = object : ToggleUICommand {
        override val title = title
        override val keystroke = keystroke
        override val selected: MutableProperty<Boolean> = SimpleProperty(false)
        override fun execute() {
            ran.add(title)
        }
    }

    @Test
    fun windowShowsTheMenuBarAtTheTopUntilTakenAway() = fx {
        val window = CPWindow()
        val bar = CPMenuBar()
        // Setting menuBar places its node at the top of the window's panel, and null empties that
        // slot.
        window.menuBar = bar
        assertSame(bar.nativeComponent, window.panel.top)
        assertSame(bar, window.menuBar)
        window.menuBar = null
        assertNull(window.panel.top)
        window.window.close()
    }

    @Test
    fun actionsRunTheirCommands() = fx {
        val title = SimpleProperty("File")
        val bar = CPMenuBar()
        val file = bar.addMenu(title)
        file.addAction("Open", "Shortcut+O") { ran.add("open") }
        // An action with all-null arguments still adds an item with null text, the second entry
        // below.
        file.addAction(null, null, null)
        file.addAction(command("Close", "Shortcut+W"))
        // The ellipsis variant shows the title followed by "...".
        file.addEllipsisAction("Save", null) { ran.add("save") }
        file.addEllipsisAction(command("Export"))
        // A null command adds no item: the eight expected texts have only one null after
        // Export..., and that one is the separator.
        file.addAction(null as UICommand?)
        file.addSeparator()
        file.addMenu("Recent").addAction("a.txt", null) { ran.add("recent") }
        file.addLink(SimpleProperty("Help"), null)
        // Renaming after the menu is built must still update the menu's text.
        title.value = "Fichier"

        val menu = (bar.nativeComponent as javafx.scene.control.MenuBar).menus.single()
        assertEquals("Fichier", menu.text)
        assertEquals(listOf("Open", null, "Close", "Save...", "Export...", null, "Recent", "Help"), menu.items.map { it.text })
        assertTrue(menu.items[5] is SeparatorMenuItem)
        assertEquals(KeyCombination.keyCombination("Shortcut+O"), menu.items[0].accelerator)
        // Firing the null-titled item, the separator, the Recent submenu and the link records
        // nothing, so the submenu's child is fired on its own.
        menu.items.forEach(MenuItem::fire)
        (menu.items[6] as Menu).items.single().fire()
        assertEquals(listOf("open", "Close", "save", "Export", "recent"), ran)
        // The same items open from the menu's own node.
        assertEquals(menu.items, (file.nativeComponent as MenuButton).items)
    }

    @Test
    fun checkBoxesAndRadiosFollowTheirPropertiesBothWays() = fx {
        // A CPMenu is built here directly from a plain title.
        val menu = CPMenu("View")
        val grid = SimpleProperty(false)
        val zoom = SimpleProperty(2)
        val toggle = command("Toggle")
        val small = command("Small")
        val large = command("Large")
        val group = ToggleGroup()
        menu.addCheckBox("Grid", null, grid)
        menu.addCheckBox(toggle)
        // Builds a radio submenu over the values 1, 2 and 3; zoom starting at 2 selects the middle
        // item.
        menu.addRadio("Zoom", zoom, 1, 2, 3)
        menu.addRadio(small, group)
        menu.addRadio(large, group)
        val items = menu.menu.items

        val gridItem = items[0] as CheckMenuItem
        // UI to property: checking the item sets grid true; the next lines test the reverse
        // direction.
        gridItem.isSelected = true
        assertTrue(grid.value)
        grid.value = false
        assertTrue(!gridItem.isSelected)
        // A toggle command's selected property drives its check box.
        toggle.selected.value = true
        assertTrue((items[1] as CheckMenuItem).isSelected)

        val zooms = (items[2] as Menu).items.map { it as RadioMenuItem }
        assertEquals(listOf(false, true, false), zooms.map { it.isSelected })
        zooms[2].isSelected = true
        assertEquals(3, zoom.value)
        zoom.value = 1
        assertEquals(listOf(true, false, false), zooms.map { it.isSelected })

        (items[3] as RadioMenuItem).isSelected = true
        (items[4] as RadioMenuItem).isSelected = true
        // Both radios share a group, so selecting Large clears Small, and the commands' selected
        // properties follow.
        assertEquals(listOf(false, true), listOf(small.selected.value, large.selected.value))
    }

    @Test
    fun popupOpensAtThePointInTheComponent() = fx {
        val window = CPWindow()
        val component = object : CPComponent {
            override val nativeComponent = Region()
        }
        window.content = component
        val popup = CPPopupMenu()
        popup.add(command("Copy"))
        // A null entry adds nothing, as single() below confirms.
        popup.add(null)
        // The popup is shown at (30, 40) in the component's coordinates, so its anchor must be
        // that point converted to screen coordinates.
        popup.show(component, 30, 40)
        val at = component.nativeComponent.localToScreen(30.0, 40.0)
        assertTrue(popup.popup.isShowing)
        assertEquals(at.x, popup.popup.anchorX)
        assertEquals(at.y, popup.popup.anchorY)
        popup.popup.items.single().fire()
        assertEquals(listOf("Copy"), ran)
        assertEquals(popup.popup.items, (popup.nativeComponent as MenuButton).items)
        window.window.close()
    }
}
