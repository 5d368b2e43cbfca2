/*
 * Adds an X-Platform header holding the constructor's value to every outgoing request, and keeps
 * the request's method and body.
 */
package com.elnefen.magnumapi.network.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class MagnumHeaderInterceptor(private val platformCodeHeader: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // addHeader appends, so any header of the same name that is already set stays as well.
        return chain.proceed(
            request
                .newBuilder()
                .addHeader("X-Platform", platformCodeHeader)
                .method(request.method(), request.body())
                .build()
        )
    }

}
