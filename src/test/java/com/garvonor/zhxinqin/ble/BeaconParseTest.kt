package com.garvonor.zhxinqin.ble

import com.garvonor.zhxinqin.iBeaconFrame
import org.junit.Assert.assertEquals
import org.junit.Test

class BeaconParseTest {
    @Test
    fun parsesIBeaconFrame() {
        val beacon = BeaconParse.parse(iBeaconFrame("74953415-1981-405b-a53b-82a7f395cd54", 258, 772))!!
        assertEquals("74953415-1981-405b-a53b-82a7f395cd54", beacon.uuid)
        assertEquals(258, beacon.major)
        assertEquals(772, beacon.minor)
        assertEquals(-59, beacon.txPower)
        assertEquals("", beacon.mac)
    }
}
