package com.torneren.android.app.activity

import android.widget.TextView
import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.torneren.android.app.AppRule
import com.torneren.android.app.R
import com.torneren.android.app.utils.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HurricaneImageActivityTest {

    @get:Rule
    val appRule = AppRule()

    /** An activity to start screens from, as the app's menu and screens do. */
    private fun host(): android.app.Activity = appRule.buildActivity(android.app.Activity::class.java).setup().get()

    @Test
    fun `the hurricane image shows its caption and credit, close finishes`() {
        val app = RuntimeEnvironment.getApplication()
        val media = MediaStub(coid = 7301, headline = "Hurricane track: landfall expected Friday", copyright = "National Hurricane Center",
                crops = mapOf("16x9" to ImageStub(url = "https://img.news7.example/hurricane/track.jpg", w = 1280, h = 720)))
        Navigator.startHurricaneActivity(host(), media)
        // nextStartedActivity removes and returns the recorded intent, so the screen is built with
        // exactly the extras Navigator put in.
        val hurricane = appRule.buildActivity(HurricaneImageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertFalse(hurricane.isFinishing)
        assertEquals("Hurricane track: landfall expected Friday", hurricane.findViewById<TextView>(R.id.captionTv).text.toString())
        assertEquals("National Hurricane Center", hurricane.findViewById<TextView>(R.id.creditTv).text.toString())

        // The close control is found by id as a TextView, and performClick runs its listener,
        // which is expected to finish the screen.
        hurricane.findViewById<TextView>(R.id.quitHurricane).performClick()
        assertTrue(hurricane.isFinishing)
    }

    @Test
    fun `without an image the screen closes`() {
        // No media is passed, so the screen is expected to be finishing right after setup instead
        // of showing an empty image.
        assertTrue(appRule.buildActivity(HurricaneImageActivity::class.java).setup().get().isFinishing)
    }
}
