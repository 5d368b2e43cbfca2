/*
 * The successful ApiResult, carrying the decoded payload in data.
 */
package com.elnefen.magnumapi.network

data class Success<out T>(
    val data: T
) : ApiResult<T>()
