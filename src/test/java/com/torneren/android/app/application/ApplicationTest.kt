package com.torneren.android.app.application

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @Test
    fun `the Application of the manifest boots with the baked-in config`() {
        val app = RuntimeEnvironment.getApplication() as Application
        assertEquals("62701", app.appConfig?.default_zipcode)
    }
}
