// Stand-in for the maker's common library (com.macrofocus.common), which can't be had: only the
// members that this project calls.
package com.macrofocus.common.command

import com.macrofocus.common.properties.MutableProperty

fun interface Command {
    fun execute()
}

/**
 * A command as a menu shows it: a title and an optional keystroke such as "Shortcut+O".
 */
interface UICommand : Command {
    val title: String
    val keystroke: String?
}

interface ToggleUICommand : UICommand {
    val selected: MutableProperty<Boolean>
}
