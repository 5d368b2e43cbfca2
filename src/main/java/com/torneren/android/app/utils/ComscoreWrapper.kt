package com.torneren.android.app.utils

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.torneren.android.app.R
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import timber.log.Timber

/**
 * Wraps the comScore API: starts it with the app's publisher id and keeps its persistent labels in
 * step with the user's CCPA opt-out status.
 */
object ComscoreWrapper {

    /**
     * comScore's label for the user's consent: "1" consent given, "0" consent refused.
     */
    private const val LABEL_USER_CONSENT = "cs_ucfr"

    private val publisherId: String
        get() = Application.INSTANCE.getString(R.string.comscore_publisher_id)

    fun initComscore() {
        Timber.tag(LOG_TAG).d("Initializing comScore")
        try {
            val publisher = PublisherConfiguration.Builder()
                .publisherId(publisherId)
                .build()
            Analytics.getConfiguration().addClient(publisher)
            Analytics.start(Application.INSTANCE.applicationContext)
        } catch (throwable: Throwable) {
            Timber.tag(LOG_TAG).e(throwable, "Error")
        }
    }

    /**
     * Sets the consent label from the CCPA status: a user who opted out of sale refused consent.
     */
    fun updatePersistentLabels() {
        val consent = if (Application.INSTANCE.ccpaRepository.hasUserOptedOutOfSale()) "0" else "1"
        Timber.tag(LOG_TAG).d("Updating comScore persistent labels: $LABEL_USER_CONSENT=$consent")
        try {
            Analytics.getConfiguration().getPublisherConfiguration(publisherId)
                ?.setPersistentLabel(LABEL_USER_CONSENT, consent)
        } catch (throwable: Throwable) {
            Timber.tag(LOG_TAG).e(throwable, "Error")
        }
    }
}
