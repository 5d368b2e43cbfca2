/*
 * Wraps a payload of non-null type T with its ResponseHeader.
 */
package com.elnefen.magnumapi.network

import com.elnefen.magnumapi.network.model.data.ResponseHeader

data class HTVServerResponse<out T : Any>(
    val head: ResponseHeader,
    val data: @UnsafeVariance T
)
