package com.elnefen.magnumapi.network.exception

/**
 * Exception class for timeouts with Magnum
 */
class ApiTimeoutException(detailMessage: String = "", throwable: Throwable? = null) :
        ApiException(detailMessage, throwable)
