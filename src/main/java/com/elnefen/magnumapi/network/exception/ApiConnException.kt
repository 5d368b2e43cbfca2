package com.elnefen.magnumapi.network.exception

/**
 * Exception class for connection issues with Magnum
 */
class ApiConnException(detailMessage: String = "", throwable: Throwable? = null) :
        ApiException(detailMessage, throwable)
