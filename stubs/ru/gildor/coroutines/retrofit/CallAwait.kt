/*
 * Stand-in for the ru.gildor.coroutines.retrofit helpers (kotlin-coroutines-retrofit), which no
 * registry serves: only the members the app calls (await, awaitResponse, awaitResult and Result),
 * written from its callers. Each hands on to Retrofit 2.9's own suspend Call.await() and
 * Call.awaitResponse() (retrofit2.KotlinExtensions).
 */
package ru.gildor.coroutines.retrofit

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.await as retrofitAwait
import retrofit2.awaitResponse as retrofitAwaitResponse

/**
 * The outcome of a call: Ok with the body of a 2xx response, Error with the HttpException of any
 * other response, Exception with what the call threw (I/O, parsing, a 2xx without a body).
 */
sealed class Result<out T : Any> {
    data class Ok<out T : Any>(val value: T, val response: okhttp3.Response) : Result<T>()
    data class Error(val exception: HttpException, val response: okhttp3.Response) : Result<Nothing>()
    data class Exception(val exception: Throwable) : Result<Nothing>()
}

/**
 * The body of a 2xx response; throws HttpException for any other response, and what the call
 * threw.
 */
suspend fun <T : Any> Call<T>.await(): T = retrofitAwait()

/**
 * The response whatever its code; throws only what the call threw.
 */
suspend fun <T> Call<T>.awaitResponse(): Response<T> = retrofitAwaitResponse()

/**
 * Never throws (but for cancellation): every outcome comes back as a Result.
 */
suspend fun <T : Any> Call<T>.awaitResult(): Result<T> {
    val response = try {
        retrofitAwaitResponse()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        return Result.Exception(e)
    }
    if (!response.isSuccessful) {
        return Result.Error(HttpException(response), response.raw())
    }
    val body = response.body()
        ?: return Result.Exception(NullPointerException("Response body is null: $response"))
    return Result.Ok(body, response.raw())
}
