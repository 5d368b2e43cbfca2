/*
 * Logs the method and URL of each request once its response has come back, and marks responses the
 * cache took part in; a call that throws is not logged.
 */
package com.elnefen.magnumapi.network.interceptor

import com.elnefen.android.hub.LOG_TAG
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class LogInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        val method = request.method()
        val uri = request.url()

        val response = chain.proceed(request)

        if (response.cacheResponse() != null) {
            println("$LOG_TAG D: $method [Response from cache]: $uri")
        } else {
            println("$LOG_TAG D: $method: $uri")
        }

        return response
    }
}
