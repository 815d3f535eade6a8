package com.garvonor.zhxinqin

import com.garvonor.zhxinqin.common.ConversionUtils
import java.util.UUID

/** An iBeacon advertisement as it comes off the air: flags, then Apple's manufacturer data. */
fun iBeaconFrame(uuid: String, major: Int, minor: Int, txPower: Int = -59): ByteArray =
    byteArrayOf(0x02, 0x01, 0x06, 0x1A, 0xFF.toByte(), 0x4C, 0x00, 0x02, 0x15) +
        ConversionUtils.UuidToByteArray(UUID.fromString(uuid)) +
        ConversionUtils.integerToByteArray(major) + ConversionUtils.integerToByteArray(minor) +
        byteArrayOf(txPower.toByte())
