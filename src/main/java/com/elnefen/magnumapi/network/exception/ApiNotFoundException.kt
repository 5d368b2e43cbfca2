package com.elnefen.magnumapi.network.exception

/**
 * Exception class thrown when a magnum api endpoint can't be found
 */
class ApiNotFoundException(detailMessage: String = "", throwable: Throwable? = null) :
        ApiException(detailMessage, throwable)
