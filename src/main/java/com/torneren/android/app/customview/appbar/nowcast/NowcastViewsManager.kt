/*
 * Picks and refreshes the appbar banner view for a nowcast by its mode, and makes a click open the
 * nowcast screen and report analytics. Each mode has one holder, created lazily on first use and
 * then reused, so repeated getView calls for a mode return the same view rebound to new data. The
 * click listener is replaced on every non-null result, so it captures the latest nowcast and
 * context.
 */
package com.torneren.android.app.customview.appbar.nowcast

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.elnefen.magnumapi.network.model.data.NowcastData
import com.elnefen.magnumapi.network.model.type.ContentType
import com.elnefen.magnumapi.network.model.type.NowcastMode
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.ads_analytics.firebase.FirebaseEvent
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import timber.log.Timber

class NowcastViewsManager(private val parentView: ViewGroup) {
    /**
     * Because creation is lazy, a layout is inflated only for modes that actually show up.
     */
    private val liveHolder by lazy { NowcastLiveHolder.create(parentView) }
    private val onDemandHolder by lazy { NowcastOnDemandHolder.create(parentView) }
    private val upcomingHolder by lazy { NowcastUpcomingHolder.create(parentView) }

    /**
     * Logs an error and returns null for any other mode, including null; no click listener is set
     * in that case.
     */
    fun getView(nowcast: NowcastData, context: Context): View? {
        val view: View?
        when (nowcast.mode) {
            NowcastMode.demand -> view = getUpdatedDemandView(nowcast)
            NowcastMode.upcoming -> view = getUpdatedUpcomingView(nowcast)
            NowcastMode.live -> view = getUpdatedLiveView(nowcast)
            else -> {
                Timber.tag(LOG_TAG).e("invalid nowcast mode: " + nowcast.mode)
                view = null
            }
        }
        view?.setOnClickListener { onNowcastClicked(nowcast, context) }
        return view
    }

    private fun getUpdatedLiveView(nowcast: NowcastData): View {
        liveHolder.updateView(nowcast)

        return liveHolder.containerView
    }

    private fun getUpdatedDemandView(nowcast: NowcastData): View {
        onDemandHolder.updateView(nowcast)

        return onDemandHolder.containerView
    }

    private fun getUpdatedUpcomingView(nowcast: NowcastData): View {
        upcomingHolder.updateView(nowcast)

        return upcomingHolder.containerView
    }

    private fun onNowcastClicked(nowcast: NowcastData, context: Context) {
        // Go to the NowcastActivity
        Navigator.startNowcastActivity(context, nowcast)

        HTVEventTrackingUtils.watchedANewscast(context)

        // Upcoming shares the live labels, and a null mode takes the on-demand labels, although
        // getView attaches no listener when the mode is null.
        val (gaLabel, firebaseEvent) = when (nowcast.mode) {
            NowcastMode.upcoming, NowcastMode.live -> "view-nl" to FirebaseEvent.NowcastLiveBannerClicked()
            NowcastMode.demand, null -> "view-nd" to FirebaseEvent.NowcastOnDemandBannerClicked()
        }

        // Send the event
        Application.INSTANCE.firebaseAnalyticsManager.sendEvent(firebaseEvent)

        // distribute analytics event
        val analyticsService = AnalyticsService.instance
        // A missing program title is sent as an empty string, and the content type is reported as
        // live video for every mode, on-demand included.
        analyticsService.sendScreenView(nowcast.metadata, nowcast.programTitle ?: "", ContentType.livevideo.name,
                nowcast.coid.toString())
        analyticsService.sendEvent(nowcast.programTitle ?: "", "video", gaLabel, value = 0L)
        analyticsService.sendFacebookLogEvent(ContentType.livevideo.name,
                nowcast.coid.toString())
    }
}
