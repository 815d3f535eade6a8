/*
 * Connects a Flutter UI to Android Bluetooth LE beacon scanning and to the system checks that
 * scanning depends on. Three method channels take calls from Dart. The kick-off channel runs a
 * Bluetooth, location-service and runtime-permission sequence that ends in "check_done" or a
 * "native_call_alert" request. The check-point and start channels report readiness and start or
 * stop scans. Scan status and beacon results arrive over EventBus, which onResume registers for;
 * parsed beacons go as JSON to whichever channel last asked "check_permission", and the Handler
 * restarts each finished scan loop after a pause.
 */
package com.garvonor.zhxinqin

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.quanelio.commonlib.log.LogProxy
import com.google.gson.Gson
import com.garvonor.zhxinqin.ble.BeaconParse
import com.garvonor.zhxinqin.ble.BleUtil
import com.garvonor.zhxinqin.ble.ScanFilterUtils
import com.garvonor.zhxinqin.ble.model.Beacon
import com.garvonor.zhxinqin.ble.model.ScanStatus
import com.garvonor.zhxinqin.common.CrashHandlerUtil
import com.garvonor.zhxinqin.common.Global
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds the channel references, the current beacon target and the scan-restart handler as
 * per-activity state shared by the Dart handlers, EventBus subscribers and system callbacks.
 */
class MainActivity : FlutterActivity() {
    /**
     * Any message on this handler starts a new scan. Only onScanStatus posts to it, and stopScanLe
     * and SCAN_STOP clear it. The no-looper constructor binds it to the looper of the thread that
     * creates the activity, so restarts run on that thread.
     */
    private val mScanHandler = Handler { 
        startScanLe()
        true
    }
    /**
     * The request codes let onActivityResult and onRequestPermissionsResult tell apart which
     * system screen or dialog is answering, so they only need to differ from one another.
     */
    companion object {
        val GATT_SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val GATT_CHARACTERISTIC_UUID: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        const val REQUEST_PERMISSION_CODE = 0x63
        const val REQUEST_ENABLE_BT = 0x65
        const val REQUEST_ENABLE_LOCATION = 0x66
        const val REQUEST_ENABLE_LOCATION_PERMISSION = 0x67
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashHandlerUtil.init()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // This channel runs the startup sequence. "check_permission" starts at Bluetooth, the
        // "quest_*" calls open the matching settings screen after Dart has shown its alert, and
        // the "close_*" calls handle the user dismissing that alert.
        mKickOffChannel = MethodChannel(messenger, "kick_off_channel")
        mKickOffChannel?.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method) {
                    "check_permission" -> {
                        checkBluetooth()
                        return
                    }
                    "close_quest_location" -> {
                        // Dismissing the location-service alert skips to the runtime-permission
                        // step; if every permission is already granted, the sequence ends at once
                        // with "check_done".
                        if (!checkPermission(this@MainActivity)) {
                            requestPermission(this@MainActivity)
                        } else {
                            mKickOffChannel?.invokeMethod("check_done", mapOf("msg" to true))
                        }
                        return
                    }
                    "close_quest_location_permission" -> {
                        // Dismissing the app-settings alert ends the sequence as done, even though
                        // permissions may still be missing.
                        mKickOffChannel?.invokeMethod("check_done", mapOf("msg" to true))
                        return
                    }

                    "quest_location" -> {
                        questLocation(call.method)
                        return
                    }
                    "quest_location_permission" -> {
                        questLocation(call.method)
                        return
                    }
                }
                // Reached only for unmatched method names, because every matched branch returns
                // before this line.
                result.error("not found", "", null)
            }
        })
        // The check-point and start channels handle the same four methods. They differ in which
        // one becomes mSendToChannel and so receives beacons, and only the check-point channel
        // gets status strings from onStatusChange.
        mCheckPointChannel = MethodChannel(messenger, "check_point_channel")
        mCheckPointChannel?.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method) {
                    "check_permission" -> {
                        // Reports readiness on this channel through "check_result", then makes
                        // this channel the beacon target, so beacons found from now on go to the
                        // check-point side.
                        checkPermissionStep(mCheckPointChannel)
                        mSendToChannel = mCheckPointChannel
                        return
                    }
                    "quest_permission" -> {
                        // The "msg" argument becomes the questLocation type, for example
                        // "quest_bt" or "quest_location"; a missing argument throws at the !!
                        // before any screen opens.
                        questLocation(call.argument("msg")!!)
                        result.success(true)
                        return
                    }
                    "startScan" -> {
                        startScanLe()
                        result.success(true)
                        return
                    }
                    "stopScan" -> {
                        stopScanLe()
                        result.success(true)
                        return
                    }
                }
                result.error("not found", "", null)
            }
        })
        mStartPointChannel = MethodChannel(messenger, "start_channel")
        mStartPointChannel?.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                when (call.method) {
                    "check_permission" -> {
                        // Calling "check_permission" here moves beacon delivery to the start
                        // channel, replacing an earlier check-point target.
                        checkPermissionStep(mStartPointChannel)
                        mSendToChannel = mStartPointChannel
                        return
                    }
                    "quest_permission" -> {
                        questLocation(call.argument("msg")!!)
                        result.success(true)
                        return
                    }
                    "startScan" -> {
                        startScanLe()
                        result.success(true)
                        return
                    }
                    "stopScan" -> {
                        stopScanLe()
                        result.success(true)
                        return
                    }
                }
                result.error("not found", "", null)
            }
        })
    }

    private fun stopScanLe() {
        // Pending restart messages are cleared first; otherwise a restart queued by SCAN_LOOP_END
        // would start scanning again up to 2000 ms after this stop.
        mScanHandler.removeCallbacksAndMessages(null)
        BleUtil.getInstance(this).stopScanLe(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusChange(action: String) {
        LogProxy.d("onStatusChange: $action")
        mCheckPointChannel?.invokeMethod("check_status_changed", mapOf("msg" to action))
    }

    override fun onResume() {
        super.onResume()
        // EventBus throws when an already registered subscriber registers again, and onResume runs
        // on every return to the foreground, so this check keeps repeated resumes harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground stops both EventBus delivery and scanning, including any queued
        // restart.
        EventBus.getDefault().unregister(this)
        stopScanLe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanStatus(status: ScanStatus) {
        when (status.status) {
            ScanStatus.SCAN_START -> LogProxy.d("onScanStatus start")
            ScanStatus.SCAN_LOOP_END -> {
                LogProxy.d("onScanStatus end")
                // restart scanning after a short pause
                mScanHandler.removeCallbacksAndMessages(null)
                // A finished scan starts again after 2000 ms, until SCAN_STOP or stopScanLe cancels
                // it.
                mScanHandler.sendEmptyMessageDelayed(0, 2000)
            }
            // Only a queued restart is cancelled here; BleUtil is not called.
            ScanStatus.SCAN_STOP -> mScanHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Each call builds a fresh one-entry filter list from the same fixed beacon identifier and
     * passes it to BleUtil.
     */
    private fun startScanLe() {
        val scanFilter = ScanFilterUtils.getScanFilter(Beacon("74953415-1981-405B-A53B-82A7F395CD54"))
        BleUtil.getInstance(this).scanLeDevicesByScanner(mutableListOf(scanFilter))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onScanParse(result: ScanResult) {
        if (result.rssi < -85) {
            LogProxy.i("beacon is so far ignore")
            return
        }
        // A result with no scan record, or one for which BeaconParse returns null, yields null and
        // is dropped without a log line.
        val beacon = result.scanRecord?.let { BeaconParse.parse(it.bytes) }
        beacon?.let {
            LogProxy.i("catch beacon is **********:$beacon")
            val content = Gson().toJson(beacon)
            // Flutter method channels must be called on the platform thread, hence the hop. If no
            // channel has asked "check_permission" yet, mSendToChannel is null and the beacon is
            // lost.
            runOnUiThread {
                mSendToChannel?.invokeMethod("catch_beacon", mapOf("msg" to content))
            }
        }
    }

    /**
     * The array order fixes the indexes that onRequestPermissionsResult reads: 0 and 1 are fine
     * and coarse location, 8 and 9 are storage read and write. The outcome arrives there
     * asynchronously, not as a return value.
     */
    private fun requestPermission(context: Activity) {
        try {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST_PERMISSION_CODE
            )
        } catch (e: Exception) {
            LogProxy.e(e.message.toString())
        }
    }

    /**
     * Below Android 6.0 (API 23) there are no runtime permissions, so the result stays true. From
     * API 23 on, it is true only when all ten permissions that requestPermission asks for are
     * granted.
     */
    private fun checkPermission(context: Context): Boolean {
        var ret = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionCheckCoarseLocation = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            val permissionCheckFineLocation = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            val netPermissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            val wfPermissionCheck = context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
            val cwPermissionCheck = context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE)
            val cnPermissionCheck = context.checkSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE)
            val bluetoothCheck = context.checkSelfPermission(Manifest.permission.BLUETOOTH)
            val bluetoothAdminCheck = context.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)
            val readStorageCheck = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            val writeStorageCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // A single missing grant, for example storage write alone being denied, makes the
            // whole check false and sends the sequence back to requestPermission.
            ret = permissionCheckCoarseLocation == PackageManager.PERMISSION_GRANTED
                    && permissionCheckFineLocation == PackageManager.PERMISSION_GRANTED
                    && netPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && wfPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && cwPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && cnPermissionCheck == PackageManager.PERMISSION_GRANTED
                    && bluetoothCheck == PackageManager.PERMISSION_GRANTED
                    && bluetoothAdminCheck == PackageManager.PERMISSION_GRANTED
                    && readStorageCheck == PackageManager.PERMISSION_GRANTED
                    && writeStorageCheck == PackageManager.PERMISSION_GRANTED
        }
        return ret
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This is a reversed when: the branch runs only when requestCode equals
        // REQUEST_PERMISSION_CODE, and any other code is ignored.
        when (REQUEST_PERMISSION_CODE) {
            requestCode -> {
                // An interrupted request delivers no results; a missing result counts as denied.
                if (grantResults.getOrNull(0) != PackageManager.PERMISSION_GRANTED
                            || grantResults.getOrNull(1) != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again. If either location permission is in that state, Dart
                    // is asked to show an alert that leads to the app settings page; otherwise the
                    // sequence is reported done despite the denial.
                    val showCoarseLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    val showFineLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    if (!showCoarseLocationRationale || !showFineLocationRationale) {
                        val map = mapOf("msg" to "quest_location_permission")
                        mKickOffChannel?.invokeMethod("native_call_alert", map)
                    } else {
                        mKickOffChannel?.invokeMethod("check_done", mapOf("msg" to true))
                    }
                } else {
                    mKickOffChannel?.invokeMethod("check_done", mapOf("msg" to true))
                }
                // storage
                if (grantResults.getOrNull(8) == PackageManager.PERMISSION_GRANTED || grantResults.getOrNull(9) == PackageManager.PERMISSION_GRANTED) { // 应该写列表，麻烦
                    checkDir()
                }
            }
        }
    }

    /**
     * Ensures that the four directories named in Global exist, using mkdirs, which also creates
     * missing parents. Only the config path is checked for being a plain file, which is deleted
     * and replaced by a directory.
     */
    private fun checkDir() {
        File(Global.DIR_CONFIG).let { file ->
            if (!file.exists()) {
                file.mkdirs()
                LogProxy.d("create config dir")
            } else if (!file.isDirectory) {
                file.delete()
                file.mkdirs()
            }
        }
        File(Global.DIR_APK).let { file ->
            if (!file.exists()) {
                file.mkdirs()
                LogProxy.d("create apk dir")
            }
        }
        File(Global.DIR_UPDATE).let { file ->
            if (!file.exists()) {
                file.mkdirs()
                LogProxy.d("create update dir")
            }
        }
        File(Global.DIR_LOG).let { file ->
            if (!file.exists()) {
                file.mkdirs()
                LogProxy.d("create log dir:${Global.DIR_LOG}")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogProxy.d("onActivityResult requestCode: $requestCode,resultCode: $resultCode")
        // Each result is acted on whatever its resultCode; a refused Bluetooth request still goes
        // on to checkLocation, and the later steps only look at location and permissions.
        when (requestCode) {
            REQUEST_ENABLE_BT -> checkLocation()
            REQUEST_ENABLE_LOCATION -> {
                if (!checkPermission(this)) {
                    requestPermission(this)
                } else {
                    mKickOffChannel?.invokeMethod("check_done", mapOf("msg" to true))
                }
            }
            // Returning from the app details screen ends the sequence as done without checking
            // permissions again.
            REQUEST_ENABLE_LOCATION_PERMISSION -> {
                mKickOffChannel?.invokeMethod("check_done", mapOf("msg" to true))
            }
        }
    }

    /**
     * Entry point of the startup sequence: Bluetooth comes first, then checkLocation, reached
     * either directly or through onActivityResult, which in turn leads to the permission step.
     */
    private fun checkBluetooth() {
        if (!BleUtil.getInstance(this).isBluetoothEnabled()) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } else {
            checkLocation()
        }
    }

    /**
     * Only the GPS provider counts, so a device with network location on but GPS off reads as off.
     */
    private fun isLocationOn(): Boolean {
        val locationManager = this.getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
    
    private fun checkLocation() {
        if (isLocationOn()) {
            val permission = checkPermission(this)
            LogProxy.i("check location permission is $permission")
            if (!permission) {
                requestPermission(this)
            } else {
                mKickOffChannel?.invokeMethod("check_done", mapOf("msg" to true))
            }
        } else {
            // With location off, the activity does not open settings itself; Dart shows an alert
            // and answers with "quest_location" or "close_quest_location".
            mKickOffChannel?.invokeMethod("native_call_alert", mapOf("msg" to "quest_location"))
        }
    }

    /**
     * Maps a request name to a system intent and request code, so the answer returns to
     * onActivityResult under that code. For example, "quest_location" opens location settings with
     * REQUEST_ENABLE_LOCATION, and that result leads on to the permission request.
     */
    private fun questLocation(type: String) {
        val intent = Intent()
        val requestType = when (type) {
            "quest_location" -> {
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                REQUEST_ENABLE_LOCATION
            }
            "quest_bt" -> {
                intent.action = BluetoothAdapter.ACTION_REQUEST_ENABLE
                REQUEST_ENABLE_BT
            }
            "quest_location_permission" -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                REQUEST_ENABLE_LOCATION_PERMISSION
            }
            else -> 0
        }
        startActivityForResult(intent, requestType)
    }

    /**
     * The kick-off channel receives "check_done" and "native_call_alert" from the startup
     * sequence.
     */
    private var mKickOffChannel: MethodChannel? = null
    private var mCheckPointChannel: MethodChannel? = null // 检測阶段回调通知
    /**
     * Holds whichever of the check-point or start channel last received "check_permission"; it is
     * null until then and is read on the main thread by onScanParse.
     */
    var mSendToChannel: MethodChannel? = null // 当前发送协议通知，用於扫描回调
    private var mStartPointChannel: MethodChannel? = null // 测量阶段回调通知
    /**
     * Narrower than checkPermission: only the two location permissions count, so
     * checkPermissionStep can pass while storage or network permissions are denied.
     */
    private fun isLocationPermissionOn(): Boolean {
        var ret = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val coarseLocation = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            val fineLocation = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            ret = (coarseLocation == PackageManager.PERMISSION_GRANTED) && (fineLocation == PackageManager.PERMISSION_GRANTED)
        }
        return ret
    }
    
    /**
     * Checks stop at the first failure and report only that one, in a fixed order of Bluetooth,
     * location service, then location permission. For example, Bluetooth on but GPS off yields
     * "location" even if the permission is also missing; "done" is sent only when all three pass.
     */
    private fun checkPermissionStep(channel: MethodChannel?) {
        if (!BleUtil.getInstance(this).isBluetoothEnabled()) {
            channel?.invokeMethod("check_result", mapOf("msg" to "bt"))
            return
        }

        if (!isLocationOn()) {
            channel?.invokeMethod("check_result", mapOf("msg" to "location"))
            return
        }

        if (!isLocationPermissionOn()) {
            channel?.invokeMethod("check_result", mapOf("msg" to "location_permission"))
            return
        }

        channel?.invokeMethod("check_result", mapOf("msg" to "done"))
    }
}
