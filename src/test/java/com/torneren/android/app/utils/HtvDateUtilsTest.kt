/*
 * Checks HtvDateUtils on a null time zone and a null date string.
 */
package com.torneren.android.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HtvDateUtilsTest {

    @Test
    fun `a time without a zone is in the default zone, a missing date string is no date`() {
        val date = Date(1_766_050_200_000L)
        // The expected text is formatted in the JVM's default zone, so the check holds in whatever
        // zone the tests run.
        assertEquals(SimpleDateFormat("h:mma", Locale.US).format(date), HtvDateUtils.get12HrTimeInTzAsString(date, null, false))

        assertNull(HtvDateUtils.getDateFromStringOrNull(null, "yyyy-MM-dd", "UTC"))
    }
}
