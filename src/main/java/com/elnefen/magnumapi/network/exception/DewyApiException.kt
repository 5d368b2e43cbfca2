package com.elnefen.magnumapi.network.exception

/**
 * Exception class for non-standard ApiResponse from the Magnum Service
 */
class DewyApiException(detailMessage: String = "", throwable: Throwable? = null) :
        ApiException(detailMessage, throwable)
