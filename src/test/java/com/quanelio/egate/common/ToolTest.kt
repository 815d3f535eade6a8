/*
 * Checks Tool's package-path splitting, app and activity launching, properties loading, device
 * serial, MD5 hashing and the base64 round trip of bitmaps. Robolectric's shadows record started
 * intents and supply the build serial.
 */
package com.quanelio.egate.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.garvonor.zhxinqin.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class ToolTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun parsePackageSplitsOnSlash() {
        val parts = mutableListOf<Pair<String, String>>()
        // Only two of the four paths reach the callback: null is skipped, as is one of "a.b" and
        // "a.b/".
        for (path in listOf("a.b/.Main", "a.b", "a.b/", null)) Tool.parsePackage(path) { p, a -> parts.add(p to a) }
        assertEquals(listOf("a.b" to ".Main", "a.b" to ""), parts)
    }

    @Test
    fun loadAppAndStartActivityStartTheLauncher() {
        Tool.loadApp(app, "")
        // An empty package name starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        Tool.loadApp(app, "com.garvonor.zhxinqin")
        // A package name resolves to its launcher activity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        @Suppress("UNCHECKED_CAST")
        Tool.startActivity(app, MainActivity::class.java as Class<Activity>)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, which the platform requires when
        // starting from an application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
    }

    @Test
    fun readPropertiesOfAFileAMissingOneAndNull() {
        val file = File.createTempFile("tool", ".properties").apply { writeText("server=127.0.0.1\nport=1883\n") }
        assertEquals("1883", Tool.readProperties(file.path)!!.getProperty("port"))
        // A missing file yields an empty Properties rather than null.
        assertEquals(0, Tool.readProperties(file.path + ".missing")!!.size)
        assertNull(Tool.readProperties(null))
        file.delete()
    }

    @Test
    fun deviceSnMd5AndBase64Bitmaps() {
        ShadowBuild.setSerial("SN-42")
        assertEquals("SN-42", Tool.getDeviceSn())
        // Lowercase hex, 32 characters.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Tool.md5("hello"))
        // Empty input gives an empty string, not a digest.
        assertEquals("", Tool.md5(""))
        // The round trip keeps the 3 × 2 size.
        val bitmap = Tool.base64ToBitmap(Tool.bitmapToBase64(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)))!!
        assertEquals(3 to 2, bitmap.width to bitmap.height)
        assertNull(Tool.base64ToBitmap(""))
    }
}
