package com.garvonor.zhxinqin.ble.model.convert

/**
 * 蓝牙设备
 */
data class Device(
        val id: Int = 0,
        val name: String = "",
        val device_sn: String = "",
        val mac: String = "",
        // 记录当前最大Index
        var max_index: Int = -1,
        var rssi: Int = 0
)
