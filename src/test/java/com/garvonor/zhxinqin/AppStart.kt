package com.garvonor.zhxinqin

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric and plays its host (see Host): the Dart side runs the readiness
 * flow, checks and scans on start_channel; the radio hears each advertisement of -Dframes=HEX,HEX at
 * -Drssi and hands it to the scans whose filter it matches. Prints every message sent to Flutter.
 * Run: mvn -B test -Dtest=AppStart -Drssi=-60 -Dframes=HEX,HEX
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val host = Host()
        host.call("kick_off_channel", "check_permission")
        host.acceptAll()
        host.call("start_channel", "check_permission")
        host.call("start_channel", "startScan")
        val rssi = System.getProperty("rssi", "-60").toInt()
        for (hex in System.getProperty("frames", "").split(",").filter { it.isNotBlank() }) {
            host.hearAndWait(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), rssi)
        }
        host.call("start_channel", "stopScan")
        host.close()
        host.sent().forEach { println("to Flutter: $it") }
    }
}
