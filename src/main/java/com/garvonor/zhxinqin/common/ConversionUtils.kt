/*
 * Converts values into the big-endian byte layout used for advertisement bytes and scan filters: a
 * UUID into 16 bytes and the low 16 bits of an int into 2.
 */
package com.garvonor.zhxinqin.common

import java.nio.ByteBuffer
import java.util.UUID

object ConversionUtils {
    /**
     * UUID转为16字节数组，高位在前
     */
    fun UuidToByteArray(uuid: UUID): ByteArray {
        return ByteBuffer.allocate(16)
            .putLong(uuid.mostSignificantBits)
            .putLong(uuid.leastSignificantBits)
            .array()
    }

    /**
     * 整数的低16位转为2字节数组，高字节在前，与广播中major、minor的字节顺序一致
     */
    fun integerToByteArray(value: Int): ByteArray {
        return byteArrayOf((value shr 8).toByte(), value.toByte())
    }
}
