package com.garvonor.zhxinqin.ble.model

/**
 * 信标（Beacon）数据对象类
 **/
data class Beacon(
    // 信标广播数据中的UUID
    var uuid: String = "",
    // 用于标识集合注册
    var major: Int = 0,
    // 用于在集合注册下区分信标
    var minor: Int = 0,
    // 校准时测得的当前信号强度
    var txPower: Int = 0,
    // 蓝牙物理地址
    var mac: String = "",
    //信标广播时所设置的信号功率
    var power: Int = 0
)
