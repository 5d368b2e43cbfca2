package com.torneren.android.app.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The app's dispatchers: main thread for ui, the default pool for bg and the io pool for io.
 */
object AndroidDispatchers : CoroutineDispatcherProvider {
    override val ui: CoroutineDispatcher = Dispatchers.Main
    override val bg: CoroutineDispatcher = Dispatchers.Default
    override val io: CoroutineDispatcher = Dispatchers.IO
}
