/*
 * Stateless Android helpers: launching an app or activity, splitting a "package/activity" string,
 * loading a properties file, reading the device serial, hex-encoding an MD5 digest, and converting
 * bitmaps to and from Base64 PNG text. The methods share no state and can be called in any order.
 * Several catch exceptions, log them through LogProxy and then return null or an empty string, or
 * do nothing.
 */
package com.quanelio.egate.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.quanelio.commonlib.log.LogProxy
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Properties

object Tool {
    // Splits "package/activity"; a path without "/" is passed as the package with an empty activity.
    fun parsePackage(path: String?, block: (packageName: String, activityName: String) -> Unit) {
        if (null == path) return;
        if (!path.contains("/")) {
            block(path, "")
            return;
        }
        // Splits on every "/" but reads only the first two segments, so "a/b/c" gives package "a"
        // and activity "b".
        val pair = path.split("/")
        val packageName = pair[0]
        val activityName = pair[1]
        // If either side is empty, as in "/Main" or "pkg/", the block is not called at all.
        val ok = !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)
        if (ok) {
            block(packageName, activityName)
        }
    }

    fun loadApp(context: Context, path: String?) {
        if (path.isNullOrEmpty()) {
            LogProxy.e("start activity error: path is empty or null")
            return
        } else {
            val pm: PackageManager = context.packageManager;
            // A null intent, for a package with no launcher entry, makes the call return silently
            // without logging.
            val myIntent: Intent? = pm.getLaunchIntentForPackage(path)
            if (myIntent != null) {
                try {
                    context.startActivity(myIntent)
                } catch (e: Exception) {
                    LogProxy.e("start activity error:", e)
                }
            }
        }
    }


    fun startActivity(context: Context, clazz: Class<Activity>) {
        val myIntent = Intent()
        myIntent.setClass(context, clazz)
        // The new-task flag lets a non-Activity context start the activity.
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(myIntent)
        } catch (e: Exception) {
            LogProxy.e("start activity error:", e)
        }
    }

    fun readProperties(path: String?): Properties? {
        LogProxy.i("parse property file path: $path")
        // The result is null only for a null path; a failed read still returns a Properties that
        // may be empty or only partly loaded.
        var properties: Properties? = null
        if (path != null) {
            properties = Properties()
            try {
                val `in` = BufferedInputStream(FileInputStream(path))
                `in`.use { properties.load(it) }
            } catch (e: Exception) {
                LogProxy.e("parse property file error: ${e.localizedMessage}")
            }
        }
        return properties
    }

    fun getDeviceSn():String{
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Build.SERIAL
        } else {
            Build.getSerial()
        }
    }

      fun md5(string: String): String {
        // Empty input returns "" rather than the digest of an empty string.
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        try {
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            val bytes: ByteArray = md5.digest(string.toByteArray())
            val result = StringBuilder()
            for (b in bytes) {
                // Masking with 0xff keeps negative bytes from sign-extending, and padding turns a
                // single digit such as "a" into "0a", so every byte adds two hex characters (32 in
                // all).
                var temp: String = Integer.toHexString(b.toInt() and 0xff)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                result.append(temp)
            }
            return result.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    fun bitmapToBase64(bitmap: Bitmap): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            baos = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            baos.flush()
            // NO_WRAP keeps the text on one line, matching the flag used when decoding below.
            result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
        } catch (e: Exception) {
            LogProxy.e("", e)
        }
        return result
    }

    fun base64ToBitmap(data: String?): Bitmap? {
        if (TextUtils.isEmpty(data)) {
            LogProxy.e("base64 string is null, return null")
            return null
        }
        val buffer: ByteArray = Base64.decode(data, Base64.NO_WRAP)
        // Returns null if the decoded bytes are not an image.
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.size)
    }
}
