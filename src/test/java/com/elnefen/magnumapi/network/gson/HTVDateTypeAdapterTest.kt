/*
 * Parses 2000 date strings on four threads through one Gson instance and compares every result
 * with its expected epoch milliseconds. Any shared parser state that mixes up concurrent calls
 * shows up as a list of wrong indices.
 */
package com.elnefen.magnumapi.network.gson

import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class HTVDateTypeAdapterTest {

    @Test
    fun responsesParsedAtOnceByOneGsonGetTheirOwnDates() {
        val gson = AppGson.withDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val pool = Executors.newFixedThreadPool(4)
        // Each hour of the first 28 days of 2026, parsed on four threads at once.
        val parsed = (0 until 2000).map { hour ->
            pool.submit<Long> {
                // hour / 24 % 28 wraps after 672 hours, so days 1 to 28 repeat; hour 25 gives
                // "2026-01-02T01:00:00".
                val text = "2026-01-%02dT%02d:00:00".format(hour / 24 % 28 + 1, hour % 24)
                gson.fromJson("\"$text\"", Date::class.java)?.time ?: -1
            }
        }.map { it.get(30, TimeUnit.SECONDS) }
        pool.shutdown()

        // 1767225600000 is 2026-01-01T00:00 UTC, so the expectation assumes UTC parsing. Hour 25
        // expects that base plus (1 * 24 + 1) hours.
        val expected = (0 until 2000).map { hour -> 1767225600000L + ((hour / 24 % 28) * 24L + hour % 24) * 3_600_000L }
        assertEquals("wrong dates at", emptyList<Int>(), expected.indices.filter { expected[it] != parsed[it] })
    }
}
