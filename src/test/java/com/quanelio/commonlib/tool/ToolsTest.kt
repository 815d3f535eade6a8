/*
 * Exercises SharedPreferencesUtil's typed saves and reads, key removal, clearing, named files and
 * change listeners, then TipUtil's snackbar inside a Host activity. Preference values are checked
 * through the wrapper and also through the platform's SharedPreferences. The snackbar checks run
 * the main looper before looking for views by their text.
 */
package com.quanelio.commonlib.tool

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.garvonor.zhxinqin.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun preferencesSaveReadRemoveAndClean() {
        // Built with only a context, so the wrapper's default file is used.
        val prefs = SharedPreferencesUtil(context)
        prefs.save("s", "text")
        prefs.save("b", true)
        prefs.save("i", 7)
        prefs.save("f", 1.5f)
        prefs.save("l", 9L)
        prefs.save("d", 2.0)
        assertEquals(listOf("text", true, 7, 1.5f, 9L), listOf(prefs.getString("s"), prefs.getBoolean("b"), prefs.getInt("i"), prefs.getFloat("f"), prefs.getLong("l")))
        // A Double stored under "d" does not read back as an Int, so the given default of -1 is
        // returned.
        assertEquals(-1, prefs.getInt("d", -1))
        // Saving null clears the value, so the caller's default is returned.
        prefs.save("s", null)
        assertEquals("none", prefs.getString("s", "none"))
        prefs.remove("i")
        assertEquals(0, prefs.getInt("i"))
        // clean empties the file, so each getter falls back to its type's default.
        prefs.clean()
        assertEquals(false, prefs.getBoolean("b"))
        assertEquals(0L, prefs.getLong("l"))
    }

    @Test
    fun namedFileIsApartAndListenersHearChanges() {
        val named = SharedPreferencesUtil(context, "named", Context.MODE_PRIVATE)
        val changed = mutableListOf<String?>()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> changed.add(key) }
        // The listener should hear only the save made while it is registered, which gives the
        // single "k" checked below.
        named.registerOnSharedPreferenceChangeListener(listener)
        named.save("k", 1)
        named.unregisterOnSharedPreferenceChangeListener(listener)
        named.save("k", 2)
        assertEquals(listOf<String?>("k"), changed)
        // The wrapper writes to the platform file of the same name and mode.
        assertEquals(2, context.getSharedPreferences("named", Context.MODE_PRIVATE).getInt("k", 0))
        // The default file is separate and does not see the named file's key.
        assertEquals(0, SharedPreferencesUtil(context).getInt("k"))
    }

    /**
     * findViewsWithText matches text ignoring case and including partial matches, so every view
     * showing the string is gathered.
     */
    private fun shown(root: View, text: String) =
        arrayListOf<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun snackbarShowsTheMessageAndItsActionRunsTheListener() {
        val host = Host()
        val root = host.activity.findViewById<View>(android.R.id.content)!!
        TipUtil.showSnackbar(root, "plain")
        // Runs the tasks posted to the main looper so the snackbar is attached before the search.
        ShadowLooper.idleMainLooper()
        assertEquals(1, shown(root, "plain").size)
        var clicked = false
        TipUtil.showSnackbar(root, "with action", "ok") { clicked = true }
        ShadowLooper.idleMainLooper()
        assertEquals(1, shown(root, "with action").size)
        // single() fails unless exactly one view shows the action text.
        shown(root, "ok").single().performClick()
        assertTrue(clicked)
        host.close()
    }
}
