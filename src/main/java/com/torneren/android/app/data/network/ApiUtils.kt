/*
 * Runs API calls on a coroutine context and turns any thrown error into a logged Failure. Results
 * can be handed to a callback on the main thread, or converted both ways between ApiResult and
 * Either, with Success matching Right and Failure matching Left.
 */
package com.torneren.android.app.data.network

import com.elnefen.android.hub.Either
import com.elnefen.android.hub.error
import com.elnefen.android.hub.value
import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.exception.ApiException
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Errors from block or from the context switch are caught here, so callers receive a Failure
 * instead of an exception.
 */
suspend fun <T> Api.executeSafely(context: CoroutineContext = Dispatchers.IO, block: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        withContext(context) {
            block()
        }
    } catch (e: Throwable) {
        Timber.tag(LOG_TAG)
        Timber.w(e, "Api Error")
        Failure(ApiException(e))
    }
}

/**
 * The launched job is not tied to any caller's lifecycle, and a null callback returns before block
 * runs, so no call is made.
 */
fun <T> executeAndDeliverToCallback(
    callback: Api.Callback<in T>?,
    block: suspend () -> ApiResult<T>
) = GlobalScope.launch {
    if (callback == null) {
        return@launch
    }

    val result = block()

    // block runs first on the launching dispatcher, and only the callback call moves to Main.
    withContext(Dispatchers.Main) {
        when (result) {
            is Success -> callback.success(result.data)
            is Failure -> callback.failure(result.error)
        }
    }
}

/*
    Convert utilities
 */
fun <T: Any?> ApiResult<out T>.convertToHubResult(): Either<Throwable, T> {
    return when (this) {
        is Success -> Either.Right(data)
        is Failure -> Either.Left(error)
    }
}

fun <T: Any?> Either<out Throwable, out T>.convertToApiResult(): ApiResult<T> {
    // Left errors are wrapped in ApiException rather than passed through.
    return when (this) {
        is Either.Right -> Success(value)
        is Either.Left -> Failure(ApiException(error))
    }
}

/**
 * Unwraps the data of [ApiResult] or if the result has a failure, throws it as exception.
 */
fun <T: Any?> ApiResult<out T>.getDataOrThrow(): T {
    // The Failure's error is thrown unwrapped.
    return when (this) {
        is Success -> data
        is Failure -> throw error
    }
}
