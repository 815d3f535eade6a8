/*
 * Checks LogProxy's output format by capturing what slf4j-simple writes to System.err. It covers
 * the caller's file, line and method in the ====[...]==== prefix, the throwable on errors, silence
 * for debug and trace, and the frame path from dFullPath.
 */
package com.quanelio.commonlib.log

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LogProxyTest {
    /** What slf4j-simple prints on System.err while [block] runs. */
    private fun logged(block: () -> Unit): String {
        val err = System.err
        val out = ByteArrayOutputStream()
        // The PrintStream autoflushes, so every line is in out before System.err is restored.
        System.setErr(PrintStream(out, true))
        try {
            block()
        } finally {
            System.setErr(err)
        }
        return out.toString()
    }

    @Test
    fun linesCarryTheCallersFileLineAndMethod() {
        // This is the line of the LogProxy.i call, one below, so that call must stay on the next
        // line.
        val line = Throwable().stackTrace[0].lineNumber + 1
        val text = logged { LogProxy.i("hello") }
        assertTrue(text, text.contains("INFO LogProxy - ====[LogProxyTest.kt#$line#linesCarryTheCallersFileLineAndMethod"))
        assertTrue(text.trim().endsWith("]====hello"))
    }

    @Test
    fun errorsCarryTheThrowableAndDebugAndTracePrintNothing() {
        val text = logged { LogProxy.e("bad", IllegalStateException("boom")) }
        assertTrue(text, text.contains("ERROR LogProxy - ====[LogProxyTest.kt#"))
        assertTrue(text.contains("java.lang.IllegalStateException: boom"))
        assertEquals("", logged { LogProxy.d("quiet"); LogProxy.trace("quiet", null) })
    }

    @Test
    fun fullPathNamesEveryFrame() {
        val text = logged { LogProxy.dFullPath("path") }
        assertTrue(text, text.contains("====[LogProxy.java#") && text.contains("#fullPathNamesEveryFrame]====") && text.trim().endsWith("====path"))
    }
}
