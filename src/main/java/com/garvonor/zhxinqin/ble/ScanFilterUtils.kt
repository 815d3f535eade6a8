/*
 * Builds an Android ScanFilter that matches iBeacon manufacturer data for one Beacon's UUID, with
 * major and minor optional. The 23-byte data follows parseApple's offsets minus seven: indexes 0-1
 * hold the type, 2-17 the UUID, 18-19 major, 20-21 minor and 22 tx power.
 */
package com.garvonor.zhxinqin.ble

import android.bluetooth.le.ScanFilter
import com.garvonor.zhxinqin.ble.model.Beacon
import com.garvonor.zhxinqin.common.ConversionUtils
import java.util.UUID

object ScanFilterUtils {

    private var manufacturerId = 0x4c

    fun getScanFilter(beacon: Beacon): ScanFilter {
        val builder = ScanFilter.Builder()
        val bytes = byteArrayOf(0x00,0x00,0x00, 0x00,0x00,0x00, 0x00,0x00,0x00, 0x00,0x00,0x00, 0x00,0x00,0x00, 0x00,0x00,0x00, 0x00,0x00,0x00, 0x00,0x00)
        // The filter ANDs each byte with its mask byte, so a mask byte of -1 (0xFF) compares the
        // whole data byte; zero entries are ignored.
        val bytes_mask = byteArrayOf(0x00,0x00,-1, -1,-1,-1, -1,-1,-1, -1,-1,-1, -1,-1,-1, -1,-1,-1, -1,-1,-1, -1,0x00);

        // UUID.fromString throws on malformed text, so uuid must be in 8-4-4-4-12 form.
        System.arraycopy(ConversionUtils.UuidToByteArray(UUID.fromString(beacon.uuid)), 0,
            bytes, 2, 16);

        // A major of zero or below clears its mask bytes, so it matches any major, and minor below
        // works the same way.
        if(beacon.major > 0){
            bytes_mask[18] = -1
            bytes_mask[19] = -1
            // Only the first two bytes of ConversionUtils.integerToByteArray's result are used.
            System.arraycopy(ConversionUtils.integerToByteArray(beacon.major), 0,
                bytes, 18, 2);
        } else {
            bytes_mask[18] = 0x00
            bytes_mask[19] = 0x00
        }

        if(beacon.minor > 0){
            bytes_mask[20] = -1
            bytes_mask[21] = -1
            System.arraycopy(ConversionUtils.integerToByteArray(beacon.minor), 0,
                bytes, 20, 2);
        } else {
            bytes_mask[20] = 0x00
            bytes_mask[21] = 0x00
        }

        builder.setManufacturerData(manufacturerId, bytes, bytes_mask)
        return builder.build()
    }
}
