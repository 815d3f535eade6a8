/*
 * Decodes a raw BLE advertisement into a Beacon and accepts only iBeacon frames. parse checks the
 * length and byte 4 through isBeacon, then reads the 16-bit company and type fields. Frames that
 * match are passed to parseApple, which slices the fields at fixed offsets. Each rejection returns
 * null rather than throwing.
 */
package com.garvonor.zhxinqin.ble

import com.quanelio.commonlib.log.LogProxy
import com.garvonor.zhxinqin.ble.model.Beacon

/**
 * 蓝牙信标广播帧数据解析工具类
 **/
object BeaconParse {

    /**
     * 通过广播事件解析设备信息类
     * @param byteArray 广播事件中的数据
     * @return Beacon
     **/
    fun parse(byteArray: ByteArray):Beacon? {

        // The size check must come first, because isBeacon reads byte 4 and the lines below read
        // up to byte 8.
        if(byteArray.size < 9 || !isBeacon(byteArray)) {
            return null
        }

        // This is a big-endian 16-bit read, and 'and 0xFFFF' drops the sign extension, so 0xC4
        // (-60) shl 8 is -15360, which masks to 0xC400.
        val manufacturerId = ((byteArray[5].toInt() shl 8) and 0xFFFF) + (byteArray[6].toInt() and 0xFF)
        val beaconType = ((byteArray[7].toInt() shl 8) and 0xFFFF) +(byteArray[8].toInt() and 0xFF)
        // Frames that isBeacon accepted through the 0x16 branch still end as null here unless
        // bytes 5-8 match.
        if(manufacturerId == APPLE_COMPANY_ID && beaconType == APPLE_BEACON_TYPE) {
            LogProxy.d("beacon is ibeacon frame")
            return parseApple(byteArray)
        }
        return null
    }

    /**
     * 解析苹果官方定义的iBeacon数据格式
     * @param bytesArray 包含的数据，至少是30个字节
     * @return Beacon
     **/
    private fun parseApple(bytesArray: ByteArray):Beacon? {
        // Offsets 9 to 29 are read unconditionally below, so 30 bytes is the minimum.
        if(bytesArray.size < 30){
            LogProxy.e("Beacon bytes size is not correct,return null")
            return null;
        }

        val uuid_bs = ByteArray(16)
        System.arraycopy(bytesArray,9,uuid_bs, 0,16)
        val uuid_string = convertBytesToHex(uuid_bs)

        val beacon = Beacon()
        beacon.uuid =  uuid_string.substring(0, 8) + "-" +
                uuid_string.substring(8, 12) + "-" +
                uuid_string.substring(12, 16) + "-" +
                uuid_string.substring(16, 20) + "-" +
                uuid_string.substring(20, 32)

        // Bytes 41 and 46-51 lie beyond byte 29, so power and mac are set only when the array
        // reaches them and otherwise keep the Beacon defaults.
        if(bytesArray.size >= 52) {
            val mac_bs = ByteArray(6)
            System.arraycopy(bytesArray, 46, mac_bs , 0,6)
            beacon.mac = convertBytesToHex(mac_bs)
        }

        if(bytesArray.size >= 42) {
            beacon.power = bytesArray[41].toInt()
        }

        beacon.major = ((bytesArray[25].toInt() shl 8) and 0xFFFF) + (bytesArray[26].toInt() and 0xFF)
        beacon.minor = ((bytesArray[27].toInt() shl 8) and 0xFFFF) + (bytesArray[28].toInt() and 0xFF)
        // The byte is signed, so 0xC5 reads as -59.
        beacon.txPower = bytesArray[29].toInt()
        return beacon
    }

    private const val APPLE_COMPANY_ID = 0x4c00
    private const val APPLE_BEACON_TYPE = 0x0215

    /**
     * 依据BLE广播数据的消息头判断数据是否为Beacon信标
     * @param bytesArray 输入的数据
     * @return 如果是Beacon则返回true，如果非Beacon类型则返回false
     **/
    private fun isBeacon(bytesArray: ByteArray):Boolean {
        // altBeacon或者iBeacon的广播头为FF
        if((bytesArray[4].toInt() and 0xFF) == 0xFF){
            LogProxy.d("Beacon type is IBeacon or AltBeacon")
            return true
        }
        // Eddystone或xiaomi Beacon的广播头为16
        if((bytesArray[4].toInt() and 0xFF) == 0x16){
            LogProxy.d("Beacon type is EddyStone or MiBeacon")
            return true
        }
        return false
    }

    /**
     * 字节数组转换成hex字符串
     */
    fun convertBytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (byte in bytes) {
            // For a Byte argument %x prints the unsigned value, so -1 becomes ff and every byte
            // yields two characters.
            val hex = String.format("%02x", byte)
            sb.append(hex)
        }
        return sb.toString()
    }
}
