/*
 * Logger for OkHttp's HttpLoggingInterceptor that writes each message to logcat at debug level.
 * Text longer than 2000 characters is split into consecutive chunks so logcat's per-entry limit
 * does not truncate long bodies.
 */
package com.calvoto.ai.core.network.retrofit.interceptor

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.logging.HttpLoggingInterceptor

/**
 * OkHttp 의 HttpLoggingInterceptor 에 사용될 Logger.
 * 로그를 2000글자단위로 끊어서 출력하기 위해 사용된다.
 */
@Singleton
class LoggingInterceptorLogger @Inject constructor() : HttpLoggingInterceptor.Logger {

    private val TAG = this::class.java.simpleName

    override fun log(message: String) {
        // 2000 is the max message length
        val length = 2000
        val messageLength = message.length
        if (messageLength > length) {
            var start = 0
            var end = length
            while (start < messageLength) {
                // Example: a 4500-character message logs 0–2000, then 2000–4000, then 4000–4500
                // once end is clamped.
                if (end > messageLength) end = messageLength
                Log.d(TAG, message.substring(start, end))
                start = end
                end += length
            }
        } else Log.d(TAG, message)
    }
}
