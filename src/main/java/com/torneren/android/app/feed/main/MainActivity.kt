/*
 * Main feed screen built on the shared feed activity, with a drawer, pull-to-refresh and an
 * overlay root. It records the intent's data URI on creation and again when a new intent reaches
 * the running instance, where it also triggers a refresh. That URI later gates campaign analytics,
 * and every analytics call reports boot timing.
 */
package com.torneren.android.app.feed.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.feed.BaseFeedActivity
import com.torneren.android.app.utils.SharedPrefsUtils

class MainActivity : BaseFeedActivity() {

    /**
     * Null when the intent has no data URI, which skips campaign reporting.
     */
    private var referrerUri: Uri? = null

    override fun getLayoutFileId(): Int = R.layout.activity_main

    override val overlayRootId: Int = R.id.mainActivity_rootLayout

    override fun getFeedType(): String? = "main"

    override fun getMainScreenRoot(): View? = findViewById<RelativeLayout>(R.id.mainActivityContentRoot)

    override fun getRecyclerView(): RecyclerView = findViewById(R.id.mainFeedRecycler)

    override fun getLoadingSpinnerView(): View? = findViewById<RelativeLayout>(R.id.loadingView)

    override fun getErrorView(): View? = findViewById<RelativeLayout>(R.id.error_container)

    override fun getErrorTimeoutView(): View? = findViewById<RelativeLayout>(R.id.error_timeout_container)

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? = findViewById(R.id.mainFeedRefreshLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        referrerUri = intent.data
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent then return this intent instead of the one that created the
        // activity.
        setIntent(intent)
        referrerUri = intent.data
        feedViewModel.onRefreshTriggered()
    }

    override fun setupViews() {
        super.setupViews()
        setupDrawer()
    }

    override fun sendSpecificActivityAnalytics() {
        // Sent only when both the URI and meta exist. For example, analytics_cat "sports" gives
        // the path "/sports".
        if (referrerUri != null && meta != null) {
            AnalyticsService.instance.sendCampaign("/" + (meta?.analytics_cat ?: ""), referrerUri?.toString())
        }
        val timeFromStartup = System.currentTimeMillis() - AnalyticsService.instance.startTime
        // The flag is cleared before sending, so only the first call is labelled appInitial and
        // later calls use appOpen.
        if (SharedPrefsUtils.isInitialEvent()) {
            SharedPrefsUtils.setInitialEvent(false)
            AnalyticsService.instance.sendTiming("booting", timeFromStartup, "appInitial")
        } else {
            AnalyticsService.instance.sendTiming("booting", timeFromStartup, "appOpen")
        }
    }
}
