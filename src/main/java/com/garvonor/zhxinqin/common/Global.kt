/*
 * Shared constants: working directories on external storage, status codes and the MQTT broker.
 */
package com.garvonor.zhxinqin.common

import android.os.Environment

object Global {
    // 文件存放目录
    val PROJECT_DIR =  Environment.getExternalStorageDirectory().path + "/zhxinqin/"
    /**
     * Each directory ends with a slash, so file names append directly.
     */
    val DIR_CONFIG = PROJECT_DIR + "config/"
    val DIR_APK = PROJECT_DIR + "apk/"
    val DIR_LOG = PROJECT_DIR + "log/"
    val DIR_UPDATE = PROJECT_DIR + "update/"
    val DIR_HEADER = PROJECT_DIR + "headers/"
    val DIR_IMAGES = PROJECT_DIR + "images/"
    val DIR_VIDEOS = PROJECT_DIR + "videos/"
    val DIR_ACCOUNT = PROJECT_DIR + "account/"
    val DIR_QR = PROJECT_DIR + "qr/"
    val DIR_UPGRADE = PROJECT_DIR + "upgrade/"
    val DIR_UPLOAD = PROJECT_DIR + "upload/"


    const val STATUS_START = 0
    const val STATUS_SUCCESS = 1
    const val STATUS_FAILED = 2

    /* mqtt协议*/
    const val MQTT_SERVER = "mqtt-broker.example"
    /**
     * The port is a string and must be converted where a number is needed.
     */
    const val MQTT_SERVER_PORT = "1883"
}
