package com.elnefen.magnumapi.network.exception

/**
 * Exception class for issues parsing data from Magnum
 */
class ApiParseException(detailMessage: String = "", throwable: Throwable? = null) :
    ApiException(detailMessage, throwable)
