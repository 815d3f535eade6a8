package com.garvonor.zhxinqin.common

import com.quanelio.commonlib.log.LogProxy

object CrashHandlerUtil: Thread.UncaughtExceptionHandler {
    fun init() {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        LogProxy.e("Uncaught Exception:", e)
    }
}
