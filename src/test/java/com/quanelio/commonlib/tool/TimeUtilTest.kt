/*
 * Checks TimeUtil's parsing, formatting, date arithmetic, week bounds and relative-time labels
 * under Robolectric, against fixed dates and against values taken from the current clock. Patterns
 * chosen by input length or by locale are checked in both directions, and the default locale is
 * changed only inside a try whose finally restores it. The label tests pass the application
 * context so TimeUtil can read its string and array resources. Each expected label is tied to an
 * offset from now, built either from the captured `now` or from a fresh clock reading.
 */
package com.quanelio.commonlib.tool

import com.quanelio.commonlib.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimeUtilTest {
    /**
     * Robolectric's application, whose resources supply the label strings and arrays compared
     * below.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Captured once when the test instance is built, so every expectation derived from it within a
     * test shares one instant.
     */
    private val now = System.currentTimeMillis()
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L

    /**
     * Formats to the second, so the arithmetic tests also check time of day; a null date is passed
     * straight to getDateTime.
     */
    private fun text(date: Date?, pattern: String = "yyyyMMdd HH:mm:ss") = TimeUtil.getDateTime(date, pattern)
    // Read from the clock at each call, as the time taken to start the test can pass a second
    private fun secondsAgo(millis: Long) = ((System.currentTimeMillis() - millis) / 1000).toString()

    @Test
    fun formatsAndParsesWithPatternsAndByLength() {
        // A twelve-digit string is read as yyyyMMddHHmm, the longest of the lengths tried in the
        // loop below.
        val date = TimeUtil.parse("202612181230")
        assertEquals("2026/12/18 12:30", TimeUtil.getDateTime(date, null))
        assertEquals("2026-12-18", TimeUtil.getDateTime(date!!.time, "yyyy-MM-dd"))
        // With a null or empty pattern the locale picks the form: English puts the month first,
        // while French gets the same form as a null pattern.
        assertEquals("12/18/2026", TimeUtil.getDate(date, null, Locale.ENGLISH))
        assertEquals("12:30 12 18,2026 ", TimeUtil.getDateTime(date, "", Locale.ENGLISH))
        assertEquals("2026/12/18", TimeUtil.getDate(date, null, Locale.FRENCH))
        assertEquals("2026/12/18 12:30", TimeUtil.getDateTime(date, "", Locale.FRENCH))
        // Each shorter string is parsed by its length and formatted back with a pattern prefix of
        // that length, e.g. "202612" with "yyyyMM", which must give the input again.
        for (s in listOf("2026121812", "20261218", "202612", "2026")) {
            assertEquals(s, TimeUtil.getDateTime(TimeUtil.parse(s), "yyyyMMddHH".take(s.length)))
        }
        // Fourteen digits, with seconds, is not one of the accepted lengths, so the result is
        // null.
        assertNull(TimeUtil.parse("20261218123000"))
        // Text that does not match an explicit pattern gives null rather than an exception.
        assertNull(TimeUtil.parse("abcd", "yyyy"))
        assertEquals("2026/12/18 12:30", TimeUtil.switchFormat("202612181230"))
        assertEquals("12/18", TimeUtil.switchFormat("202612181230", "MM/dd"))
        // The JVM-wide default is saved so the finally block can put it back for later tests.
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.ENGLISH)
            // Under an English default, the no-argument getDate uses month/day/year.
            assertEquals(TimeUtil.getDateTime("MM/dd/yyyy"), TimeUtil.getDate())
            Locale.setDefault(Locale.CHINA)
            assertEquals(TimeUtil.getDateTime("yyyy/MM/dd HH:mm"), TimeUtil.getDateTime())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun dateArithmeticWeeksAndDayStarts() {
        val jan31 = TimeUtil.parse("202601311000")
        // January 31 plus one month is clamped to February 28, since 2026 is not a leap year.
        assertEquals("20260228 10:00:00", text(TimeUtil.addMonths(jan31, 1)))
        assertEquals("20260201 10:00:00", text(TimeUtil.addDays(jan31, 1)))
        // Feb 3 09:00 minus Feb 1 10:00 is 47 hours, which counts as 1 day: whole elapsed days are
        // counted, not calendar dates, which would give 2.
        assertEquals(1, TimeUtil.diffDays(TimeUtil.parse("2026020309"), TimeUtil.parse("2026020110")))
        // Swapping the arguments flips the sign, so the count truncates toward zero.
        assertEquals(-1, TimeUtil.diffDays(TimeUtil.parse("2026020110"), TimeUtil.parse("2026020309")))
        // Only 60 days apart, yet the months from December to March give 3.
        assertEquals(3, TimeUtil.diffMonths(TimeUtil.parse("20270301"), TimeUtil.parse("20261231")))
        // The last day of the month keeps the source time of day, 09:00.
        assertEquals("20261231 09:00:00", text(TimeUtil.getMonthLastDay(TimeUtil.parse("2026120509"))))
        assertEquals(31, TimeUtil.dateNum(jan31, Calendar.DAY_OF_MONTH))
        // December 13, 2026 is a Sunday, so weeks run Sunday to Saturday; a Sunday is its own week
        // start.
        assertEquals("20261213", TimeUtil.startWeekDate("202612161200"))
        assertEquals("20261213", TimeUtil.startWeekDate("202612131200"))
        assertEquals("20261219", TimeUtil.endWeekDate("202612161200"))
        assertNull(TimeUtil.startWeekDate("bad"))
        // With an explicit pattern the bounds come back as Dates, stretched to the first and last
        // second of the day.
        assertEquals("20261213 00:00:00", text(TimeUtil.startWeekDate("20261216", "yyyyMMdd")))
        assertEquals("20261219 23:59:59", text(TimeUtil.endWeekDate("20261216", "yyyyMMdd")))
        assertEquals(TimeUtil.getDateTime("yyyyMMdd") + " 00:00:00", text(TimeUtil.getCurrentDayStart()))
        // getDayTime drops the time of day from epoch millis, leaving midnight.
        assertEquals("20261218 00:00:00", text(Date(TimeUtil.getDayTime(TimeUtil.parse("202612181230")!!.time))))
    }

    @Test
    fun intervalsReadTheStringResources() {
        // Offsets in milliseconds mapped to labels: 300.5 s truncates to 5 minutes, 7,300 s to 2
        // hours, 15 days to 2 weeks, a zero offset gives a count of 1, and a future time gives an
        // empty string.
        val expected = mapOf(0L to "1秒前", 30_000L to "30秒前", 300_500L to "5分钟前", 7_300_000L to "2小时前",
            3 * day + 1000 to "3天前", 15 * day to "2周前", 400 * day to "1年前", -60_000L to "")
        for ((ago, text) in expected) assertEquals(text, TimeUtil.getInterval(context, secondsAgo(ago)))
        // Non-numeric input yields an empty label.
        assertEquals("", TimeUtil.getInterval(context, "soon"))

        val justNow = secondsAgo(0)
        // A time from today is shown as its HH:mm, not as a count.
        assertEquals(TimeUtil.getDateTime(justNow.toLong() * 1000, "HH:mm"), TimeUtil.getIntervalMinimumDay(context, justNow))
        // Three days back is labelled with a count of two in this variant.
        assertEquals("2天前", TimeUtil.getIntervalMinimumDay(context, secondsAgo(3 * day)))
        assertEquals("2周前", TimeUtil.getIntervalMinimumDay(context, secondsAgo(20 * day)))
        // Sixty days back falls out of the relative labels, into a MM/dd/yy date.
        assertEquals(TimeUtil.getDateTime(now - 60 * day, "MM/dd/yy"), TimeUtil.getIntervalMinimumDay(context, secondsAgo(60 * day)))
        assertEquals("昨天", TimeUtil.getIntervalMinimumDay(context, secondsAgo(day)))
    }

    @Test
    fun dayLabelsReadTheStringAndArrayResources() {
        // About three years back, so it lands in an earlier calendar year.
        val old = now - 1100 * day
        assertEquals("刚刚", TimeUtil.formatToTimeString(context, now - 10_000))
        assertEquals(TimeUtil.getDateTime(old, "yyyy年MM月dd日 HH:mm"), TimeUtil.formatToTimeString(context, old))
        assertEquals("今天早些时候", TimeUtil.formatToDateString(context, now))
        assertEquals(TimeUtil.getDateTime(old, "yyyy年MM月dd日"), TimeUtil.formatToDateString(context, old))

        // formatTime returns a FormatHelper carrying a type constant and a display string.
        val today = TimeUtil.formatTime(context, now)
        assertEquals(TimeUtil.TYPE_FORMAT_DAY to "今天", today.formatTimeType to today.formatTimeString)
        // The boolean picks the date-only form (true) or the time form (false).
        assertEquals(TimeUtil.getDateTime(now, "HH:mm"), TimeUtil.formatTimeWithType(now, today, false))
        assertEquals(TimeUtil.getDateTime(now, "yyyy-MM-dd"), TimeUtil.formatTimeWithType(now, today, true))
        // The helper's string is mutable; with this value the time form gets it as a prefix,
        // followed by a space.
        today.formatTimeString = "昨天"
        assertEquals("昨天 " + TimeUtil.getDateTime(now, "HH:mm"), TimeUtil.formatTimeWithType(now, today, false))
        val year = TimeUtil.formatTime(context, old)
        assertEquals(TimeUtil.TYPE_FORMAT_YEAR to TimeUtil.getDateTime(old, "yyyy年"), year.formatTimeType to year.formatTimeString)
        assertEquals(TimeUtil.getDateTime(old, "yyyy"), TimeUtil.formatTimeWithType(old, year, true))
        assertEquals(TimeUtil.getDateTime(old, "yyyy年M月d日 HH:mm"), TimeUtil.formatTimeWithType(old, year, false))
        // A fresh helper without a type yields null.
        assertNull(TimeUtil.formatTimeWithType(old, TimeUtil.FormatHelper(), false))

        // A day of this week row, neither today nor yesterday, is named by the week arrays, Sunday first.
        val current = Calendar.getInstance()
        // Candidates lie within six days of today, excluding today and yesterday, and must share
        // the year, month and week-of-month with today.
        val sameWeek = (-6..6).filter { it != 0 && it != -1 }.map { Calendar.getInstance().apply { add(Calendar.DATE, it) } }
            .firstOrNull { c -> listOf(Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_MONTH).all { c.get(it) == current.get(it) } }
        // Near a week or month boundary no candidate may qualify, and then the week-label checks
        // are skipped.
        if (sameWeek != null) {
            // DAY_OF_WEEK is 1 for Sunday, so subtracting one gives a zero-based array index.
            val index = sameWeek.get(Calendar.DAY_OF_WEEK) - 1
            val label = TimeUtil.formatTime(context, sameWeek.timeInMillis)
            assertEquals(TimeUtil.TYPE_FORMAT_WEEK, label.formatTimeType)
            assertEquals(context.resources.getStringArray(R.array.week)[index], label.formatTimeString)
            assertEquals(context.resources.getStringArray(R.array.week_current)[index],
                TimeUtil.formatToDateString(context, sameWeek.timeInMillis))
        }
    }
}
