/*
 * Holds a response status: success flag, numeric code, optional error text.
 */
package com.elnefen.magnumapi.network.model.data

data class ResponseHeader(
    val success: Boolean = false,
    val code: Int = 0,
    val err: String? = null
)
