/*
 * Robolectric tests for how users' push alert choices merge with the config's standard alerts and
 * persist. restarted() builds a new UserPushSubscriptions over a new store, so each assertion
 * reads only what earlier calls saved and not one instance's memory. The first test seeds the
 * store directly, merges, then changes one choice and merges again. The second test changes a
 * choice through the switches of PushCustomizationsActivity, which builds from
 * UserPushSubscriptions.instance, so that instance is merged with the config before the screen is
 * set up.
 */
package com.torneren.android.app.push

import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.view.children
import com.elnefen.magnumapi.network.model.config.AlertsStandardItem
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.activity.settings.push.PushCustomizationsActivity
import com.torneren.android.app.application.Application
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPushSubscriptionsTest {

    @get:Rule
    val standIn = StandInRule()

    private val app get() = Application.INSTANCE

    /** A new instance reads the stored list, as after an app restart. */
    private fun restarted() = UserPushSubscriptions(app, UserPushSubscriptionsStoreImpl())

    /**
     * Maps each alert's attribute to its subscribed flag; if two items shared an attribute,
     * associate would keep the last one.
     */
    private fun choices(subscriptions: UserPushSubscriptions) =
        subscriptions.subscriptionsList.associate { it.alertsStandardItem.attribute to it.subscribed }

    @Test
    fun `the config's standard alerts merge with the saved choices and survive a restart`() {
        val config = app.appConfig!!.alerts_standard!!.filterNotNull()
        // single throws unless exactly one config alert has this attribute, so the test also
        // checks the config's contents.
        val severe = config.single { it.attribute == "severe-weather" }
        // Seeds the store before any instance reads it: a copy of severe weather saved as on, plus
        // a sports alert that the config lacks.
        UserPushSubscriptionsStoreImpl().savePushSubscriptions(listOf(
            PushSubscriptionItem(severe.copy(), true),
            PushSubscriptionItem(AlertsStandardItem("Sports", "sports", AlertsStandardItem.TYPE_STANDARD), true)
        ))

        restarted().updateAndSubscribeToNewItems(app, config)
        // New breaking news takes its auto_join, severe weather keeps the saved choice over its
        // auto_join false, and sports, gone from the config, is dropped.
        assertEquals(mapOf("breaking-news" to true, "severe-weather" to true), choices(restarted()))

        // The change goes through one instance and is read back by others, so it must reach the
        // store.
        restarted().updateAlertSubscription(app, config.single { it.attribute == "breaking-news" }, false)
        val afterRestart = restarted()
        afterRestart.updateAndSubscribeToNewItems(app, config)
        assertEquals(mapOf("breaking-news" to false, "severe-weather" to true), choices(afterRestart))
        // After the merge, the list holds exactly the config's items in the config's order.
        assertEquals(config, afterRestart.subscriptionsList.map { it.alertsStandardItem })
    }

    @Test
    fun `turning an alert off on the push customizations screen keeps it off after a restart`() {
        // Merges before the screen is built, so the screen has both standard alerts to list.
        UserPushSubscriptions.instance.updateAndSubscribeToNewItems(app, app.appConfig!!.alerts_standard!!.filterNotNull())
        val screen = standIn.buildActivity(PushCustomizationsActivity::class.java).setup().get()
        val switches = screen.findViewById<ViewGroup>(R.id.pushCustomizations_list).children
            .map { it.findViewById<CompoundButton>(R.id.pushSubscription_switch) }.toList()
        assertEquals(listOf("Breaking News", "Severe Weather"), switches.map { it.text.toString() })

        // Flipping the switch is the only action, so the save must happen on the change and not
        // when the screen closes.
        switches.first { it.isChecked }.isChecked = false

        assertEquals(false, choices(restarted())["breaking-news"])
    }
}
