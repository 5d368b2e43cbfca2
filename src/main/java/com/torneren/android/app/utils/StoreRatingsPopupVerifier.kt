/*
 * Asks for the Play Store in-app review prompt at most once per foreground session, and only while
 * a shared-preferences flag allows it. After startMonitoring, each resume of a feed or
 * article-detail activity is checked; the first such resume clears shouldKeepChecking, and an
 * app-background event sets it again. A review manager built for that activity requests review
 * info and then launches the review flow, clearing the flag only when the launch succeeds.
 */
package com.torneren.android.app.utils

import android.app.Activity
import android.app.Application
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.feed.BaseFeedActivity
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class StoreRatingsPopupVerifier constructor(
    private val app: com.torneren.android.app.application.Application,
    private val buildReviewManager: (activity: Activity) -> ReviewManager
) : Application.ActivityLifecycleCallbacks by DefaultActivityLifecycleCallbacks() {

    companion object {
        fun getInstance() =
            StoreRatingsPopupVerifier(
                com.torneren.android.app.application.Application.INSTANCE,
                buildReviewManager = { activity ->
                    ReviewManagerFactory.create(activity)
                }
            )

        fun getTestInstance() =
            StoreRatingsPopupVerifier(
                com.torneren.android.app.application.Application.INSTANCE,
                buildReviewManager = { activity ->
                    FakeReviewManager(activity)
                }
            )
    }

    /**
     * Starts true so that the first qualifying resume after creation is checked.
     */
    private var shouldKeepChecking = true

    /**
     * No resume or background events reach this object until this is called.
     */
    fun startMonitoring() {
        app.registerActivityLifecycleCallbacks(this)
        registerToEventBus()
    }

    @Subscribe
    fun onAppBackground(event: AppStateEvent.OnAppBackgroundedEvent) {
        shouldKeepChecking = true
    }

    override fun onActivityResumed(activity: Activity?) {
        if (activity != null &&
            (activity is BaseFeedActivity || activity is ArticleDetailActivity) &&
            shouldKeepChecking
        ) {
            // Cleared before the preference check, so later resumes skip checking until the app is
            // backgrounded, even when the prompt is disabled.
            shouldKeepChecking = false
            Timber.tag(LOG_TAG).d("Checking if we should launch PlayStore ratings popup.")
            if (SharedPrefsUtils.showStoreRatingsPopup) {
                launchPlayStoreReview(activity)
            }
        }
    }

    private fun launchPlayStoreReview(activity: Activity) {
        Timber.tag(LOG_TAG).i("Trying to launch PlayStore review UI")
        val reviewManager = buildReviewManager(activity)
        reviewManager
            .requestReviewFlow()
            .addOnFailureListener {
                // The preference flag stays set here, so the next foreground session tries again.
                Timber.tag(LOG_TAG).w(null as Throwable?, "Could not get the PlayStore ReviewInfo object.")
            }
            .addOnSuccessListener { reviewInfo: ReviewInfo ->
                Timber.tag(LOG_TAG)
                    .i("Got the PlayStore ReviewInfo object. Trying to launch review flow.")
                reviewManager.launchReviewFlow(activity, reviewInfo)
                    .addOnFailureListener {
                        Timber.tag(LOG_TAG).e(it, "Could not launch the PlayStore review flow.")
                    }
                    .addOnSuccessListener {
                        Timber.tag(LOG_TAG).d("Launched the PlayStore review flow with success.")
                        // Only a successful launch stops future prompts; a failed launch leaves
                        // the flag set for a later session.
                        SharedPrefsUtils.showStoreRatingsPopup = false
                    }
            }
    }
}
