/*
 * Keeps the user's per-alert push subscription flags in memory, mirrors them to a local store, and
 * sends each flag to analytics as a user attribute. The list is loaded from the store when the
 * object is built. Every change goes through persist, which replaces the in-memory list, saves it
 * and then re-sends the attributes, in that order. Public updates run inside synchronized(this),
 * the same monitor the getter uses. Items are matched with AlertsStandardItem.isSameAlert, and an
 * alert that fails isValidAlert is never matched.
 */
package com.torneren.android.app.push

import android.content.Context
import com.elnefen.magnumapi.network.model.config.AlertsStandardItem
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

class UserPushSubscriptions(
        private val context: Context,
        private val localStorage: LocalStore
) {

    /**
     * Storage seam, so the class can be built over any backing store; the shared instance uses
     * UserPushSubscriptionsStoreImpl.
     */
    interface LocalStore {
        fun retrievePushSubscriptions(): List<PushSubscriptionItem>
        fun savePushSubscriptions(newSubscriptionsList: List<PushSubscriptionItem>)
    }

    companion object {
        /**
         * Built eagerly with the application context, so stored subscriptions are read when the
         * companion is first touched.
         */
        val instance: UserPushSubscriptions =
                UserPushSubscriptions(Application.INSTANCE, UserPushSubscriptionsStoreImpl())
    }

    /**
     * Read once from the store at construction. Reads lock on this, the same monitor as the
     * updates, so a reader never sees a half-finished replacement. The update methods change items
     * in place, so a list a caller already holds also shows those flag changes.
     */
    var subscriptionsList: List<PushSubscriptionItem> = localStorage.retrievePushSubscriptions()
        @Synchronized get
        private set

    /**
     * Every caller already holds the lock on this. Memory is updated first, storage second and
     * analytics last, so the three stay in step.
     */
    private fun persist(context: Context, newSubscriptionsList: List<PushSubscriptionItem>) {
        Timber.tag(LOG_TAG)
        Timber.v("Updating user push subscriptions.")
        subscriptionsList = newSubscriptionsList
        localStorage.savePushSubscriptions(newSubscriptionsList)
        setUserPushSubscriptions(context, newSubscriptionsList)
    }

    /**
     * Items with a null or empty attribute are skipped, so only alerts that carry an analytics
     * attribute name are reported. The !! below relies on that filter.
     */
    private fun setUserPushSubscriptions(context: Context,
                                         subscriptionsList: List<PushSubscriptionItem>) {
        // Set push notification attributes to user analytics records.
        subscriptionsList
                .filter { !it.alertsStandardItem.attribute.isNullOrEmpty() }
                .forEach {
                    HTVEventTrackingUtils.setUserPushSubscription(
                            context,
                            it.alertsStandardItem.attribute!!,
                            it.subscribed)
                }
    }

    /**
     * Returns null for an invalid alert even when the list holds a matching entry. Otherwise it
     * returns the first entry that isSameAlert accepts.
     */
    private fun getSubscription(searchedItem: AlertsStandardItem): PushSubscriptionItem? {
        if (!searchedItem.isValidAlert()) {
            return null
        }

        return subscriptionsList.firstOrNull { AlertsStandardItem.isSameAlert(searchedItem, it.alertsStandardItem) }
    }

    /**
     * An unknown or invalid alert is ignored and nothing is saved. A known alert has its flag
     * changed in place, and then the whole current list is persisted.
     */
    fun updateAlertSubscription(context: Context, item: AlertsStandardItem, subscribe: Boolean) {
        synchronized(this) {
            val currentItem = getSubscription(item)

            if (currentItem != null) {
                currentItem.subscribed = subscribe
                persist(context, subscriptionsList)
            }
        }
    }

    /**
     * Unlike the single-item update, this persists once after all entries. It persists even when
     * no key matched.
     */
    fun updateAlertSubscriptions(alertsAndShouldSubscribeBools: Map<AlertsStandardItem, Boolean>) {
        synchronized(this) {
            alertsAndShouldSubscribeBools.forEach {
                val currentItem = getSubscription(it.key)

                if (currentItem != null) {
                    currentItem.subscribed = it.value
                }
            }

            persist(context, subscriptionsList)
        }
    }

    // Persist the new AlertsStandardList, but keep current user's subscription prefs.
    // New items found take their auto_join value.
    fun updateAndSubscribeToNewItems(context: Context, newAlertsStandardList: List<AlertsStandardItem>) {
        // Created outside the lock but only filled inside it.
        val newSubscriptionsList = mutableListOf<PushSubscriptionItem>()

        synchronized(this) {
            var isDifferent = false
            // This starting value is always overwritten below before it is read.
            var isMissingItem = true

            newAlertsStandardList.forEach {
                val currentItem = getSubscription(it)

                val subscribed = if (currentItem == null) {
                    // A new item changes the list.
                    isDifferent = true
                    // The object is not present, subscribe to alerts that
                    // have auto_join property set to true.
                    it.auto_join
                } else {
                    // A matched alert still counts as a change when the incoming item is not equal
                    // to the stored one, for example the same alert with a changed field.
                    isDifferent = isDifferent or (it != currentItem.alertsStandardItem)
                    // Return the cached value
                    currentItem.subscribed
                }

                // Set up subscriptions list
                newSubscriptionsList.add(PushSubscriptionItem(it, subscribed))
            }

            // If the source has less items, we're missing something. Compare IDs
            if (newAlertsStandardList.size < subscriptionsList.size) {
                // Fewer incoming items than stored ones counts as missing, without comparing each
                // item.
                isMissingItem = true
            } else {
                // Test each (old) item against the new list. If any are missing, mark
                // `missing`.
                isMissingItem = subscriptionsList.map { it.alertsStandardItem }
                        .any { searchedItem -> newAlertsStandardList.none { AlertsStandardItem.isSameAlert(searchedItem, it) } }
            }

            // Persist this list. Note, calls save and sync pref settings.
            if (isDifferent || isMissingItem) {
                // The rebuilt list replaces the stored one, so alerts absent from the new list are
                // dropped along with their flags. When nothing changed, nothing is saved or
                // re-sent.
                persist(context, newSubscriptionsList)
            }
        }
    }

    /**
     * Re-reads the store instead of using subscriptionsList, and runs without taking the lock.
     */
    fun setPushAlertsAttributesAgain() {
        setUserPushSubscriptions(context, localStorage.retrievePushSubscriptions())
    }
}
