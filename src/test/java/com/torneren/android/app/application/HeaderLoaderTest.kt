/*
 * Triggers the shared HeaderLoader and polls the default EventBus until its sticky
 * HeaderDataUpdatedEvent lists the three alert titles in the expected order.
 */
package com.torneren.android.app.application

import com.torneren.android.app.StandInRule
import com.torneren.android.app.support.events.HeaderDataUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeaderLoaderTest {

    @get:Rule
    val standIn = StandInRule()

    @Test
    fun `the header event carries the stand-in's alerts and the severe weather alert of the zip`() {
        HeaderLoader.instance.triggerUpdate()
        // A lambda, so each poll reads the newest sticky event; a null anywhere along the chain
        // gives null, which never equals the list.
        val alerts = { EventBus.getDefault().getStickyEvent(HeaderDataUpdatedEvent::class.java)?.headerData?.alertbar?.alerts?.map { it.title } }
        assertTrue(alerts().toString(), standIn.waitUntil { alerts() == listOf("Breaking News", "Weather Alert", "Severe Weather") })
    }
}
