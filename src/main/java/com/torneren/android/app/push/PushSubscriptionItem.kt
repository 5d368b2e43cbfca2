/*
 * Pairs an alerts config item with a mutable flag for whether it is subscribed.
 */
package com.torneren.android.app.push

import com.elnefen.magnumapi.network.model.config.AlertsStandardItem

data class PushSubscriptionItem(
    val alertsStandardItem: AlertsStandardItem,
    var subscribed: Boolean
)
