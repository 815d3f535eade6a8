/*
 * Drives MainActivity through Host under Robolectric and checks its work on the three Flutter
 * channels. The tests cover the readiness flow on kick_off_channel, the step checks and
 * quest_permission on check_point_channel and start_channel, iBeacon scanning and its restart
 * cycle, broadcast forwarding, EventBus registration across the lifecycle, and the crash handler.
 * Each test gets a fresh Host from launch and closes it in close. Most assertions compare the
 * "channel method msg" strings from Host.sent; sent() here drops check_status_changed messages, so
 * Bluetooth and location broadcasts do not disturb the expected lists.
 */
package com.garvonor.zhxinqin

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.garvonor.zhxinqin.ble.BleUtil
import com.garvonor.zhxinqin.common.CrashHandlerUtil
import com.garvonor.zhxinqin.common.Global
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var host: Host
    private val uuid = "74953415-1981-405b-a53b-82a7f395cd54"

    @Before
    fun launch() {
        host = Host()
    }

    @After
    fun close() {
        host.close()
    }

    private fun sent() = host.sent().filter { "check_status_changed" !in it }

    /**
     * Takes the next activity started for a result and gives its action and request code; it
     * throws if no screen was started.
     */
    private fun screen(): Pair<String?, Int> =
        host.shadow.nextStartedActivityForResult.let { it.intent.action to it.requestCode }

    /**
     * Advances the main looper's clock by the given time and runs each delayed message that comes
     * due, such as BleUtil's scan period end.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun launcherStartsMainActivityWithItsThreeChannelsAndTheCrashHandler() {
        val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.garvonor.zhxinqin")
        assertEquals(MainActivity::class.java.name, launch!!.component!!.className)
        for (channel in listOf("kick_off_channel", "check_point_channel", "start_channel")) {
            assertEquals("not found", host.call(channel, "unknown").errorCode)
        }
        // Creating the activity installs CrashHandlerUtil as the default uncaught exception
        // handler.
        assertSame(CrashHandlerUtil, Thread.getDefaultUncaughtExceptionHandler())

        // The system's handler, which ends the process, still gets an uncaught exception once it is logged.
        val seen = mutableListOf<Throwable>()
        // A recording handler is set before recreate, so the CrashHandlerUtil installed again on
        // recreation holds it as the handler to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        host.controller.recreate()
        val crash = IllegalStateException("crash")
        // join makes sure the thread's exception has gone through the handlers before the
        // assertion runs.
        Thread { throw crash }.apply { start(); join() }
        // Clears the default handler so the recording one does not outlive this test.
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(listOf(crash), seen)
    }

    @Test
    fun readinessFlowAsksForEachMissingStepThenSendsCheckDone() {
        host.bluetooth(false)
        host.gps(false)
        host.call("kick_off_channel", "check_permission")
        // With Bluetooth off, check_permission first asks to enable it, with the REQUEST_ENABLE_BT
        // code.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE to MainActivity.REQUEST_ENABLE_BT, screen())
        // Cancelling the Bluetooth screen moves on to location. With GPS off, the activity asks
        // Dart to alert quest_location rather than opening a screen itself.
        host.shadow.receiveResult(android.content.Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_CANCELED, null)
        assertEquals(listOf("kick_off_channel native_call_alert quest_location"), sent())

        host.bluetooth(true)
        host.gps(true)
        // With both radios on, the next missing step is the permissions, and all ten
        // Host.PERMISSIONS are requested in order.
        host.call("kick_off_channel", "check_permission")
        val request = host.shadow.lastRequestedPermission
        assertEquals(MainActivity.REQUEST_PERMISSION_CODE, request.requestCode)
        assertEquals(Host.PERMISSIONS.toList(), request.requestedPermissions.toList())

        host.grant(*Host.PERMISSIONS)
        // Once every permission is granted, the same call ends the flow with check_done true.
        host.call("kick_off_channel", "check_permission")
        assertEquals("kick_off_channel check_done true", sent().last())
    }

    @Test
    fun flutterAnswersOpenScreensWhoseResultsLeadToPermissionsOrCheckDone() {
        host.call("kick_off_channel", "quest_location")
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS to MainActivity.REQUEST_ENABLE_LOCATION, screen())
        host.shadow.receiveResult(android.content.Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_OK, null)
        // Returning from location settings with RESULT_OK leads straight to the permission
        // request.
        assertEquals(MainActivity.REQUEST_PERMISSION_CODE, host.shadow.lastRequestedPermission.requestCode)

        host.call("kick_off_channel", "quest_location_permission")
        val details = host.shadow.nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.action)
        assertEquals("package:com.garvonor.zhxinqin", details.intent.dataString)
        assertEquals(MainActivity.REQUEST_ENABLE_LOCATION_PERMISSION, details.requestCode)
        // Returning from the app details screen with RESULT_CANCELED still produces check_done
        // true.
        host.shadow.receiveResult(details.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("kick_off_channel check_done true"), sent())

        // close_quest_location_permission sends check_done, and close_quest_location does so too
        // once permissions are granted, which brings the count to three.
        host.call("kick_off_channel", "close_quest_location_permission")
        host.grant(*Host.PERMISSIONS)
        host.call("kick_off_channel", "close_quest_location")
        assertEquals(3, sent().count { it == "kick_off_channel check_done true" })
    }

    @Test
    fun closeQuestLocationRequestsMissingPermissions() {
        host.call("kick_off_channel", "close_quest_location")
        // With no permission granted, close_quest_location requests them and sends Dart nothing.
        assertEquals(MainActivity.REQUEST_PERMISSION_CODE, host.shadow.lastRequestedPermission.requestCode)
        assertEquals(emptyList<String>(), sent())
    }

    /**
     * Delivers a result for the ten Host.PERMISSIONS, granting only the listed indexes; for
     * example, permissionResult(1) grants only ACCESS_COARSE_LOCATION.
     */
    private fun permissionResult(vararg granted: Int) = host.activity.onRequestPermissionsResult(
        MainActivity.REQUEST_PERMISSION_CODE, Host.PERMISSIONS,
        IntArray(10) { if (it in granted) PERMISSION_GRANTED else PERMISSION_DENIED })

    @Test
    fun permissionResultsAlertCheckOrCreateFolders() {
        val dirs = listOf(Global.DIR_CONFIG, Global.DIR_APK, Global.DIR_UPDATE, Global.DIR_LOG).map { File(it) }
        // Removes the project folder first, so the checks below show whether a result creates the
        // folders.
        File(Global.PROJECT_DIR).deleteRecursively()
        // No grants, coarse location alone, or an empty result: each of the three makes the
        // activity alert quest_location_permission and creates no folders.
        permissionResult()
        permissionResult(1)
        host.activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_CODE, emptyArray(), IntArray(0))
        assertEquals(List(3) { "kick_off_channel native_call_alert quest_location_permission" }, sent())
        assertTrue(dirs.none { it.exists() })

        val packageManager = shadowOf(host.activity.packageManager)
        // With a rationale set for both location permissions, a result granting only index 8 gives
        // check_done instead of an alert and creates all four folders.
        packageManager.setShouldShowRequestPermissionRationale(Host.PERMISSIONS[0], true)
        packageManager.setShouldShowRequestPermissionRationale(Host.PERMISSIONS[1], true)
        permissionResult(8)
        assertEquals("kick_off_channel check_done true", sent().last())
        assertTrue(dirs.all { it.isDirectory })

        // Granting all ten gives check_done again, for five messages in all: three alerts and two
        // check_done.
        permissionResult(*IntArray(10) { it })
        assertEquals(5, sent().size)
        assertEquals("kick_off_channel check_done true", sent().last())
    }

    @Test
    fun stepCheckReportsTheFirstFailingStep() {
        host.bluetooth(false)
        // Each check_permission answers, on the channel it came in on, with the first failing step
        // in the order bt, location, location_permission, and otherwise done.
        host.call("check_point_channel", "check_permission")
        host.bluetooth(true)
        host.gps(false)
        host.call("check_point_channel", "check_permission")
        host.gps(true)
        host.call("start_channel", "check_permission")
        // Granting only the two location permissions is enough to get done.
        host.grant(Host.PERMISSIONS[0], Host.PERMISSIONS[1])
        host.call("start_channel", "check_permission")
        assertEquals(listOf("check_point_channel check_result bt", "check_point_channel check_result location",
            "start_channel check_result location_permission", "start_channel check_result done"), sent())
    }

    @Test
    fun questPermissionOpensTheMatchingScreenAndAnswersTrue() {
        // quest_permission reads the step from the msg argument, opens the matching screen and
        // answers true, on either channel.
        assertEquals(true, host.call("check_point_channel", "quest_permission", mapOf("msg" to "quest_bt")).value)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE to MainActivity.REQUEST_ENABLE_BT, screen())
        assertEquals(true, host.call("start_channel", "quest_permission", mapOf("msg" to "quest_location")).value)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS to MainActivity.REQUEST_ENABLE_LOCATION, screen())
        host.call("start_channel", "quest_permission", mapOf("msg" to "quest_location_permission"))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to MainActivity.REQUEST_ENABLE_LOCATION_PERMISSION, screen())
    }

    @Test
    fun strongIBeaconsReachTheChannelThatLastChecked() {
        host.bluetooth(true)
        // startScan answers true and starts exactly one scan, with a single filter on manufacturer
        // id 0x4C.
        assertEquals(true, host.call("check_point_channel", "startScan").value)
        val scan = host.scanner().activeScans.single()
        assertEquals(0x4C, scan.scanFilters().single().manufacturerId)
        // Checking on check_point_channel makes it the channel the beacons heard next are sent to.
        host.call("check_point_channel", "check_permission")
        // At -86 this beacon is not sent, while the same one at -85 below is, so the strength cut
        // lies between -86 and -85.
        host.hear(iBeaconFrame(uuid, 1, 2), -86)
        // A beacon with another uuid fails the scan filter, so hear hands it to no scan, however
        // strong it is.
        host.hear(iBeaconFrame("76973617-1b83-425d-a73d-84a9f597cf56", 5, 6), -40)
        host.hearAndWait(iBeaconFrame(uuid, 1, 2), -85)
        // Checking on start_channel moves later beacons to that channel.
        host.call("start_channel", "check_permission")
        host.hearAndWait(iBeaconFrame(uuid, 3, 4), -40)
        val beacons = host.sent().filter { "catch_beacon" in it }
        // mac stays empty and power stays 0 because these frames lack the trailing bytes that
        // BeaconParseTest reads them from.
        assertEquals(listOf(
            "check_point_channel catch_beacon {\"uuid\":\"$uuid\",\"major\":1,\"minor\":2,\"txPower\":-59,\"mac\":\"\",\"power\":0}",
            "start_channel catch_beacon {\"uuid\":\"$uuid\",\"major\":3,\"minor\":4,\"txPower\":-59,\"mac\":\"\",\"power\":0}"),
            beacons)
    }

    @Test
    fun scanRestartsTwoSecondsAfterItsPeriodEndsUntilStopped() {
        host.bluetooth(true)
        host.call("start_channel", "startScan")
        // After one SCAN_PERIOD the scan has ended.
        idleFor(BleUtil.SCAN_PERIOD)
        assertEquals(0, host.scanner().activeScans.size)
        // No scan at 1999 ms, one at 2000 ms: the restart comes exactly 2 s after the period ends.
        idleFor(1999)
        assertEquals(0, host.scanner().activeScans.size)
        idleFor(1)
        assertEquals(1, host.scanner().activeScans.size)
        idleFor(BleUtil.SCAN_PERIOD)
        // stopScan answers true, and during ten more periods no scan restarts.
        assertEquals(true, host.call("start_channel", "stopScan").value)
        idleFor(10 * BleUtil.SCAN_PERIOD)
        assertEquals(0, host.scanner().activeScans.size)
    }

    @Test
    fun bluetoothAndLocationChangesReachTheCheckPointChannel() {
        host.call("start_channel", "check_permission")
        val app = RuntimeEnvironment.getApplication()
        // BleUtil's receiver posts each action on EventBus. The action reaches Dart as
        // check_status_changed on check_point_channel, although start_channel made the last check.
        app.sendBroadcast(android.content.Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        app.sendBroadcast(android.content.Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        host.idle()
        assertEquals(listOf(
            "check_point_channel check_status_changed ${BluetoothAdapter.ACTION_STATE_CHANGED}",
            "check_point_channel check_status_changed ${LocationManager.PROVIDERS_CHANGED_ACTION}"),
            host.sent().filter { "check_status_changed" in it }.distinct())
    }

    @Test
    fun resumeRegistersOnceAndStopUnregistersAndStopsScanning() {
        host.bluetooth(true)
        // A second resume must not register the activity with EventBus again, since EventBus
        // throws on a duplicate registration.
        host.controller.pause().resume()
        assertTrue(EventBus.getDefault().isRegistered(host.activity))
        host.call("start_channel", "startScan")
        // Stopping the activity both unregisters it and stops the running scan.
        host.controller.pause().stop()
        assertTrue(!EventBus.getDefault().isRegistered(host.activity))
        assertEquals(0, host.scanner().activeScans.size)
    }
}
