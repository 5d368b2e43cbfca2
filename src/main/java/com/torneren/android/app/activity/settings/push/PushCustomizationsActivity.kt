/*
 * Builds one row per entry of UserPushSubscriptions' subscription list, once in onCreate, and
 * sends every switch change straight to updateAlertSubscription for that row's alert.
 */
package com.torneren.android.app.activity.settings.push

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.push.UserPushSubscriptions
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setVisible

/**
 * One on/off row per push alert the user can subscribe to.
 */
class PushCustomizationsActivity : HTVActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_customizations)
        setTitle(R.string.push_customizations_title)

        val list = findViewById<LinearLayout>(R.id.pushCustomizations_list)
        UserPushSubscriptions.instance.subscriptionsList.forEach { subscription ->
            val row = list.inflate(R.layout.item_push_subscription)
            row.findViewById<TextView>(R.id.pushSubscription_description).apply {
                val description = subscription.alertsStandardItem.description
                text = description
                // A blank or null description hides its line and leaves only the switch with the
                // alert's name.
                setVisible(!description.isNullOrBlank())
            }
            row.findViewById<CompoundButton>(R.id.pushSubscription_switch).apply {
                text = subscription.alertsStandardItem.name
                // The initial state is set before the listener is attached, so filling in the row
                // does not send an update. Each listener captures its own subscription.
                isChecked = subscription.subscribed
                setOnCheckedChangeListener { _, isChecked ->
                    UserPushSubscriptions.instance.updateAlertSubscription(
                        this@PushCustomizationsActivity, subscription.alertsStandardItem, isChecked)
                }
            }
            list.addView(row)
        }
    }
}
