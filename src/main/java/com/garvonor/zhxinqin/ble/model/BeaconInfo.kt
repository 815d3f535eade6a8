package com.garvonor.zhxinqin.ble.model

/**
 * 信标（Beacon）设备信息数据对象类
 * @param mac 信标设备的蓝牙物理地址
 * @param rssi BLE的Rssi数据值
 * @param deviceName 信标设备名称
 * @param beacon 信标数据对象
 **/
data class BeaconInfo(
    val mac: String = "",
    var rssi: Int = 0,
    val deviceName: String = "",
    val beacon: Beacon
) {

    /**
     * 比较两个BeaconInfo对象是否相同，只比较MAC地址，其它属性不比较
     * @param other 需要比较的另一个BeaconInfo对象
     * @return true:MAC地址相同；false:MAC地址不同
     **/
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Identity rests on mac alone, so collections merge entries with the same mac even when
        // rssi or beacon differ.
        if (javaClass != other?.javaClass) return false

        other as BeaconInfo

        if (mac != other.mac) return false

        return true
    }

    /**
     * 返回该对象的hashCode，主要是为了比较时使用
     * @return hashCode
     **/
    override fun hashCode(): Int {
        // Must stay consistent with equals, which also uses mac only.
        return mac.hashCode()
    }
}
