/*
 * Unit tests for BeaconParse on frames built by iBeaconFrame, and for BeaconInfo equality. They
 * cover the fields read from a plain iBeacon frame, the power and mac read from a longer frame,
 * the frames that give null, lowercase hex output, and equality and hashing by mac alone.
 */
package com.garvonor.zhxinqin.ble

import com.garvonor.zhxinqin.ble.model.Beacon
import com.garvonor.zhxinqin.ble.model.BeaconInfo
import com.garvonor.zhxinqin.iBeaconFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BeaconParseTest {
    private val uuid = "74953415-1981-405b-a53b-82a7f395cd54"

    @Test
    fun parsesIBeaconFrame() {
        // 258 and 772 are above 255, so parse must read both bytes of major and minor: 0x0102 and
        // 0x0304.
        val beacon = BeaconParse.parse(iBeaconFrame(uuid, 258, 772))!!
        assertEquals(Beacon(uuid, 258, 772, -59, "", 0), beacon)
    }

    @Test
    fun longFrameAlsoGivesPowerAndMac() {
        // The plain frame is 30 bytes, and 22 more counting bytes 0 to 21 follow it. Byte 41 is
        // set to -12 and read back as power, and the last six bytes, 0x10 to 0x15, come back as
        // the mac.
        val frame = iBeaconFrame(uuid, 0xFFFF, 1, -70) + ByteArray(22) { it.toByte() }
        frame[41] = -12
        val beacon = BeaconParse.parse(frame)!!
        assertEquals(0xFFFF, beacon.major)
        assertEquals(-70, beacon.txPower)
        assertEquals(-12, beacon.power)
        assertEquals("101112131415", beacon.mac)
    }

    @Test
    fun shortForeignAndUndecodedFramesGiveNull() {
        val frame = iBeaconFrame(uuid, 1, 2)
        // 8 bytes stop inside the prefix and 29 drop the txPower byte. The other frames change the
        // AD type at index 4 or the 0x15 length at index 8.
        assertNull(BeaconParse.parse(frame.copyOf(8)))
        assertNull(BeaconParse.parse(frame.copyOf(29)))
        assertNull(BeaconParse.parse(frame.copyOf().also { it[4] = 0x09 }))
        assertNull(BeaconParse.parse(frame.copyOf().also { it[4] = 0x16; it[5] = 0xAA.toByte(); it[6] = 0xFE.toByte() }))
        assertNull(BeaconParse.parse(frame.copyOf().also { it[8] = 0x16 }))
    }

    @Test
    fun convertsBytesToLowercaseHex() {
        assertEquals("00ff7f80", BeaconParse.convertBytesToHex(byteArrayOf(0, -1, 127, -128)))
    }

    @Test
    fun beaconInfoIsEqualAndHashedByMacAlone() {
        val a = BeaconInfo("AA:BB", -40, "one", Beacon(uuid, 1))
        val b = BeaconInfo("AA:BB", -90, "two", Beacon("other", 2))
        assertEquals(a, b)
        assertEquals(1, setOf(a, b).size)
        assertNotEquals(a, a.copy(mac = "CC:DD"))
    }
}
