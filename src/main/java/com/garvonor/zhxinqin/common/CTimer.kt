/*
 * Runs a callback once after a delay on a java.util.Timer background thread, cancelling any
 * pending run before scheduling a new one. start() ignores calls made too soon after the last
 * start; pause() and reset() cancel only the pending task, while clear() cancels the Timer itself,
 * after which it cannot schedule again.
 */
package com.garvonor.zhxinqin.common

import com.quanelio.commonlib.log.LogProxy
import java.util.Timer
import java.util.TimerTask

class CTimer(private var delay: Long, block: () -> Unit) {
    private companion object {
        /**
         * 定时执行最小间隔时间
         */
        const val SAFE_INTERVAL_TIME_MILLIS = 500L
    }

    private var timer: Timer? = Timer()
    private var timerTask: TimerTask? = null
    private var mCallBack: (() -> Unit)? = block
    private var mLastStart: Long = 0L

    private fun fastInvokeSafe(): Boolean  {
        // The threshold is the smaller of delay and 500 ms: with delay 2000, a start within 500 ms
        // of the previous one is ignored.
        return System.currentTimeMillis() - mLastStart >= (if (delay > SAFE_INTERVAL_TIME_MILLIS) SAFE_INTERVAL_TIME_MILLIS else delay)
    }

    fun delay(delay: Long): CTimer {
        this.delay = delay
        return this
    }

    fun start() {
        if (fastInvokeSafe()) {
            reset()
            doTask(delay)
        }
    }

    private fun doTask(timeMillis: Long) {
        timerTask = object: TimerTask() {
            override fun run() {
                mCallBack?.invoke()
                LogProxy.d("timer task run at " + System.currentTimeMillis())
            }
        }
        mLastStart = System.currentTimeMillis()

        LogProxy.d("start timer task at: " + mLastStart)
        timer?.schedule(timerTask, timeMillis)
    }

    fun pause() {
        reset()
    }

    fun clear() {
        timer?.cancel()
    }

    fun reset() {
        timerTask?.let {
            it.cancel()
            timer?.purge()
            timerTask = null
        }
    }
}
