// Stand-in for the maker's common library (com.macrofocus.common), which can't be had: only the
// members that this project calls.
package com.macrofocus.common.timer

interface CPTimer {
    fun restart()
}

fun interface CPTimerListener {
    fun timerTriggered()
}
