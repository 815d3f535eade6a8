/*
 * Checks the iBeacon ScanFilter that ScanFilterUtils builds from a Beacon: its manufacturer id,
 * data and mask, and which iBeaconFrame results it matches. Given only a uuid, just the 16 uuid
 * bytes are masked. Given major and minor above zero, their four bytes are masked as well. The two
 * leading bytes stay zero and the last byte is left unmasked in both cases.
 */
package com.garvonor.zhxinqin.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.garvonor.zhxinqin.ble.model.Beacon
import com.garvonor.zhxinqin.iBeaconFrame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanFilterUtilsTest {
    private val uuid = "74953415-1981-405b-a53b-82a7f395cd54"
    /**
     * The bytes the filter must carry for uuid, in the order ConversionUtils.UuidToByteArray
     * gives.
     */
    private val uuidBytes = byteArrayOf(0x74, 0x95.toByte(), 0x34, 0x15, 0x19, 0x81.toByte(), 0x40, 0x5B,
        0xA5.toByte(), 0x3B, 0x82.toByte(), 0xA7.toByte(), 0xF3.toByte(), 0x95.toByte(), 0xCD.toByte(), 0x54)

    /**
     * Wraps a frame as a ScanResult with a fixed device, rssi -50 and timestamp 0, so only the
     * record decides whether the filter matches.
     */
    private fun result(frame: ByteArray) = ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
        ScanRecord.parseFromBytes(frame), -50, 0)

    @Test
    fun filterOnUuidAloneMatchesAnyMajorAndMinor() {
        val filter = ScanFilterUtils.getScanFilter(Beacon(uuid))
        assertEquals(0x4C, filter.manufacturerId)
        assertArrayEquals(byteArrayOf(0, 0) + uuidBytes + ByteArray(5), filter.manufacturerData)
        assertArrayEquals(byteArrayOf(0, 0) + ByteArray(16) { -1 } + ByteArray(5), filter.manufacturerDataMask)
        assertTrue(filter.matches(result(iBeaconFrame(uuid, 7, 9))))
        // This uuid differs from uuid only in its last byte, which the mask still covers.
        assertFalse(filter.matches(result(iBeaconFrame("74953415-1981-405b-a53b-82a7f395cd56", 7, 9))))
    }

    @Test
    fun filterOnMajorAndMinorAboveZero() {
        val filter = ScanFilterUtils.getScanFilter(Beacon(uuid, 0x0102, 0x0304))
        assertArrayEquals(byteArrayOf(0, 0) + uuidBytes + byteArrayOf(1, 2, 3, 4, 0), filter.manufacturerData)
        assertArrayEquals(byteArrayOf(0, 0) + ByteArray(20) { -1 } + byteArrayOf(0), filter.manufacturerDataMask)
        assertTrue(filter.matches(result(iBeaconFrame(uuid, 0x0102, 0x0304))))
        // 0x0202 changes the high byte of major, and 0x0306 the low byte of minor. Both fail to
        // match, so both bytes of each field are masked.
        assertFalse(filter.matches(result(iBeaconFrame(uuid, 0x0202, 0x0304))))
        assertFalse(filter.matches(result(iBeaconFrame(uuid, 0x0102, 0x0306))))
    }
}
