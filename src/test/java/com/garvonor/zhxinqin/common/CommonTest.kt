/*
 * Tests CTimer's single run after its delay, the ignored second start, and cancelling by pause or
 * clear, plus ExceptionUtils' stack text. Real sleeps leave margins around each delay.
 */
package com.garvonor.zhxinqin.common

import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CommonTest {
    private val runs = AtomicInteger()

    @Test
    fun timerRunsItsBlockOnceAfterTheDelay() {
        CTimer(500) { runs.incrementAndGet() }.start()
        assertEquals(0, runs.get())
        Thread.sleep(1000)
        assertEquals(1, runs.get())
    }

    @Test
    fun timerStartInsideTheSafeIntervalIsIgnored() {
        val timer = CTimer(1000) { runs.incrementAndGet() }
        timer.start()
        // The second start comes while the first is pending and is ignored. If it ran, the block
        // would run at 100 ms, but nothing has run at 500 ms, and the first timer has run once by
        // 1500 ms.
        timer.delay(100).start()
        Thread.sleep(500)
        assertEquals(0, runs.get())
        Thread.sleep(1000)
        assertEquals(1, runs.get())
    }

    @Test
    fun timerPausedOrClearedBeforeItsDelayDoesNotRun() {
        CTimer(100) { runs.incrementAndGet() }.apply { start(); pause() }
        CTimer(100) { runs.incrementAndGet() }.apply { start(); clear() }
        Thread.sleep(400)
        assertEquals(0, runs.get())
    }

    @Test
    fun stackTextNamesTheExceptionAndItsMessage() {
        val stack = ExceptionUtils.getStack(IllegalStateException("boom"))
        assertTrue(stack.startsWith("java.lang.IllegalStateException: boom"))
        assertTrue("stackTextNamesTheExceptionAndItsMessage" in stack)
        // A null throwable gives an empty string.
        assertEquals("", ExceptionUtils.getStack(null))
    }
}
