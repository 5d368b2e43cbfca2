package com.elnefen.magnumapi.network

import com.elnefen.magnumapi.network.exception.ApiException

/**
 * The result of an API call: Success with its data, or Failure with its ApiException.
 */
sealed class ApiResult<out T>

/**
 * A null result from transform becomes a Failure; only ApiException is caught, so other exceptions
 * reach the caller.
 */
inline fun <T, R> ApiResult<T>.mapContents(transform: (T) -> R): ApiResult<R> {
    return when (this) {
        is Success -> try {
            val data = transform(data)
            data?.let { Success(data) }
                ?: Failure(ApiException("Couldn't apply transformation "))
        } catch (e: ApiException) {
            Failure(e)
        }
        is Failure -> this
    }
}


inline fun <T> ApiResult<T>.getOrNull(): T? = when (this) {
    is Success<T> -> data
    is Failure -> null
}
