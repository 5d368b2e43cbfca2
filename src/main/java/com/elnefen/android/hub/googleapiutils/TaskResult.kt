/*
 * Holds a task outcome: Success with its result or Failure with its error.
 */
package com.elnefen.android.hub.googleapiutils

sealed class TaskResult<T> {
    class Success<T>(val result: T) : TaskResult<T>()
    class Failure<T>(val error: Throwable) : TaskResult<T>()
}
