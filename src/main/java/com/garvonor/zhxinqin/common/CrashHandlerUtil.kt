/*
 * Logs every uncaught exception, then hands it on to the handler installed before init().
 */
package com.garvonor.zhxinqin.common

import com.quanelio.commonlib.log.LogProxy

object CrashHandlerUtil: Thread.UncaughtExceptionHandler {
    // The system's handler, which ends the process once the exception is logged.
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        // The identity check stops a second init() from storing this object as its own delegate.
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        LogProxy.e("Uncaught Exception:", e)
        mDefaultHandler?.uncaughtException(t, e)
    }
}
