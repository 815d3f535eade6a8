/*
 * Holds one OkHttp client with 30-second connect, read and write timeouts, and a logger for
 * requests. The logger flattens the headers into one line and reads the body into memory. It then
 * builds a copy of the request from that body text and logs the copy's URL and method with the
 * headers and body.
 */
package com.garvonor.zhxinqin.common

import com.quanelio.commonlib.log.LogProxy
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer

/**
 * 封装http请求
 */

object HttpUtil {
    /**
     * 默认读取超时时间
     */
    private const val DEFAULT_READ_TIMEOUT: Long = 30
    /**
     * 默认连接超时时间
     */
    private const val DEFAULT_CONN_TIMEOUT: Long = 30
    /**
     * 默认写入超时时间
     */
    private const val DEFAULT_WRITE_TIMEOUT: Long = 30

    /**
     * Built once per object, so every caller shares its connection pool and timeouts; the three 30
     * values are in seconds.
     */
    private val mHttpClient: OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(DEFAULT_CONN_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .build()

    /**
     * log request
     */
    private fun logRequest(request: Request) {
        val httpUrl: HttpUrl = request.url()
        var reqHeaders: Headers = request.headers()
        // set() replaces every value for a name, so a header repeated in the request keeps only
        // its last value, e.g. Accept: a and Accept: b become Accept: b.
        var reqBuilder = reqHeaders.newBuilder()
        for (i in 0 until reqHeaders.size()) {
            reqBuilder[reqHeaders.name(i)] = reqHeaders.value(i)
        }
        reqHeaders = reqBuilder.build()
        var headers = ""
        for (i in 0 until reqHeaders.size()) {
            // Pairs are joined with " | ", giving for example "A: 1 | B: 2"; an empty header list
            // gives an empty string.
            headers += if (i == 0) {
                "${reqHeaders.name(i)}: ${reqHeaders.value(i)}"
            } else {
                " | ${reqHeaders.name(i)}: ${reqHeaders.value(i)}"
            }
        }
        val originRequestBody = request.body()
        var requestBody: RequestBody? = null
        var originRequestData = ""
        if (originRequestBody != null) {
            val mediaType = originRequestBody.contentType()
            val bufferedSink = Buffer()
            // The body is written into an in-memory Buffer and read back as text via IOUtils.read,
            // which feeds both the log line and the new body.
            originRequestBody.writeTo(bufferedSink)
            originRequestData = IOUtils.read(bufferedSink.inputStream())
            requestBody = RequestBody.create(mediaType, originRequestData)
        }

        val requestBuilder = request.newBuilder()

        requestBuilder.url(httpUrl)
                .headers(reqHeaders)
        // OkHttp rejects a body on a GET, so GET requests keep no body.
        if (requestBody != null && request.method() != "GET") {
            requestBuilder.method(request.method(), requestBody)
        }
        val newRequest = requestBuilder.build()

        LogProxy.i("getLogInterceptor(); request: " + StringBuilder()
                        .append("""
                请求地址：${newRequest.url()}

                """.trimIndent())
                        .append("""
                请求方式：${newRequest.method()}

                """.trimIndent())
                        .append("请求头：$headers\r\n")
                        .append("请求体：$originRequestData\r\n")
        )
    }

}
