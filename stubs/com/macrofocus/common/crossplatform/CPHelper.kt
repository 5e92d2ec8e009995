// Stand-in for the maker's common library (com.macrofocus.common), which can't be had: only the
// members that this project calls.
package com.macrofocus.common.crossplatform

import com.macrofocus.common.timer.CPTimer
import com.macrofocus.common.timer.CPTimerListener
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class CPHelper private constructor() {
    /**
     * A one-shot timer on a daemon thread that restart() re-arms, so a burst of restarts within
     * the delay gives one timerTriggered. What the flag changes is not known here; it is kept.
     */
    fun createTimer(name: String, delayMillis: Int, flag: Boolean, listener: CPTimerListener): CPTimer {
        val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, name).apply { isDaemon = true } }
        return object : CPTimer {
            private var pending: ScheduledFuture<*>? = null

            @Synchronized
            override fun restart() {
                pending?.cancel(false)
                pending = executor.schedule({ listener.timerTriggered() }, delayMillis.toLong(), TimeUnit.MILLISECONDS)
            }
        }
    }

    companion object {
        private val instance = CPHelper()

        fun getInstance() = instance
    }
}
