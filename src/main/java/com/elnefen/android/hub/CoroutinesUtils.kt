package com.elnefen.android.hub

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Wait until producer will give any output. This cycle will give a bit of delay
 * between attempts. So you can use waitUntilNotNull(timeout = 1000) { someNullable }
 *
 * Returns null if the producer gave no output before the timeout.
 */
suspend fun <T> waitUntilNotNull(timeout: Long, producer: () -> T?): T? = withTimeoutOrNull(timeout) {
    var res: T?
    do {
        res = producer()
        if (res == null)
            // The delay is also the suspension point where the timeout can cancel; without it,
            // this loop would never stop.
            delay(20)
    } while (res == null)
    return@withTimeoutOrNull res
}
