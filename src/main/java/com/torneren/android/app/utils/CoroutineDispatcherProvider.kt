package com.torneren.android.app.utils

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers view models and loaders run on, passed in so they can be replaced.
 */
interface CoroutineDispatcherProvider {
    val ui: CoroutineDispatcher
    val bg: CoroutineDispatcher
    val io: CoroutineDispatcher
}
