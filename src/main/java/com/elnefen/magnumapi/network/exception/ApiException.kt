package com.elnefen.magnumapi.network.exception

/**
 * Base class of the API's exceptions.
 */
open class ApiException(detailMessage: String? = "", throwable: Throwable? = null) :
        Exception(detailMessage, throwable) {

    constructor(throwable: Throwable) : this(throwable.message, throwable)
}
