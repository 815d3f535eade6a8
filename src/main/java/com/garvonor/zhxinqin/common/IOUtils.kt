/*
 * Small stream helpers: one closes any Closeable, printing rather than throwing a failure, and one
 * reads a whole stream as UTF-8 text and closes it.
 */
package com.garvonor.zhxinqin.common

import java.io.Closeable
import java.io.InputStream

object IOUtils {
    /**
     * 关闭流，忽略关闭时的异常
     */
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读取流中全部内容为UTF-8字符串
     */
    fun read(input: InputStream): String {
        return input.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
