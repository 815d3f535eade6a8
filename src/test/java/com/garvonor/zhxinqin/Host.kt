package com.garvonor.zhxinqin

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import io.flutter.plugin.common.BinaryMessenger
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays, under Robolectric, all that surrounds MainActivity: Android starting it, the Dart side of
 * its channels, the user before system screens, and the Bluetooth radio.
 */
class Host {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    val dart: BinaryMessenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
    val shadow = shadowOf(activity)
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private var answered: Any? = null
    private var alertsSeen = 0

    fun bluetooth(on: Boolean) = shadowOf(adapter).setEnabled(on)

    fun gps(on: Boolean) = shadowOf(app.getSystemService(LocationManager::class.java)!!)
        .setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun call(channel: String, method: String, arguments: Any? = null) =
        dart.invoke(channel, method, arguments).also { idle() }

    /** The messages sent to Dart so far, as "channel method msg". */
    fun sent() = dart.received.map { "${it.channel} ${it.method} ${(it.arguments as Map<*, *>?)?.get("msg")}" }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The radio hears one advertisement: as a phone's Bluetooth stack does, it hands it only to the
     * active scans that have no filter or a filter that matches it. Answers whether any scan got it.
     */
    fun hear(frame: ByteArray, rssi: Int): Boolean {
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(frame),
            rssi, SystemClock.elapsedRealtimeNanos())
        val callbacks = scanner().activeScans
            .filter { scan -> scan.scanFilters().isEmpty() || scan.scanFilters().any { it.matches(result) } }
            .mapNotNull { it.scanCallback() }
        callbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        return callbacks.isNotEmpty()
    }

    /** Hears [frame] and, if a scan got it, waits until the app has sent Dart one more message. */
    fun hearAndWait(frame: ByteArray, rssi: Int) {
        val before = dart.received.size
        if (hear(frame, rssi)) await { dart.received.size > before }
    }

    fun scanner() = shadowOf(adapter.bluetoothLeScanner)

    /** Answers every system screen, permission request and alert as a user who accepts, until none is left. */
    fun acceptAll() {
        while (true) {
            idle()
            val screen = shadow.nextStartedActivityForResult
            val request = shadow.lastRequestedPermission
            val alerts = dart.received.filter { it.method == "native_call_alert" }
            if (request != null && request !== answered) {
                answered = request
                grant(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            } else if (screen != null && screen.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) {
                when (screen.intent.action) {
                    BluetoothAdapter.ACTION_REQUEST_ENABLE -> bluetooth(true)
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS -> gps(true)
                    else -> grant(*PERMISSIONS)
                }
                shadow.receiveResult(screen.intent, Activity.RESULT_OK, null)
            } else if (alerts.size > alertsSeen) {
                call("kick_off_channel", (alerts[alertsSeen++].arguments as Map<*, *>)["msg"] as String)
            } else if (screen == null) {
                return
            }
        }
    }

    fun close() {
        controller.pause().stop().destroy()
    }

    companion object {
        val PERMISSIONS = arrayOf(
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    }
}

/** Waits, for 5 s at the most, until [done] holds, running the main looper meanwhile. */
fun await(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    return done()
}
