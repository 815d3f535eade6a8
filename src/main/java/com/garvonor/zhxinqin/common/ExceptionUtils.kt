/*
 * Turns a throwable's printed stack trace into a string.
 */
package com.garvonor.zhxinqin.common

import java.io.ByteArrayOutputStream
import java.io.PrintStream

object ExceptionUtils {
    val TAG: String = ExceptionUtils::class.java.simpleName

    /**
     * Returns an empty string when ex is null or printing fails; both streams are closed in
     * finally on every path.
     */
    fun getStack(ex: Throwable?): String {
        var stack = ""
        var stream: ByteArrayOutputStream? = null
        var printStream: PrintStream? = null
        try {
            if (ex != null) {
                stream = ByteArrayOutputStream()
                printStream = PrintStream(stream)
                ex.printStackTrace(printStream)
                stack = stream.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IOUtils.close(printStream)
            IOUtils.close(stream)
        }
        return stack
    }
}
