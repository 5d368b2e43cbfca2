/*
 * Configures the shared feed screen for a feed type passed in the launching intent. It supplies
 * the layout, view lookups and an empty title, and builds the initial Meta from an ad tag when one
 * is present.
 */
package com.torneren.android.app.feed.custom

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.R
import com.torneren.android.app.feed.BaseFeedActivity

class CustomFeedActivity : BaseFeedActivity() {

    override fun getLayoutFileId(): Int = R.layout.activity_custom_feed

    override fun getScreenTitle(): String = ""

    /**
     * Null when the intent has no "feedType" extra, which leaves the analytics category empty.
     */
    override fun getFeedType(): String? = intent.getStringExtra("feedType")

    override fun getRecyclerView(): RecyclerView = findViewById(R.id.customFeedRecycler)

    override fun getLoadingSpinnerView(): View? = findViewById<RelativeLayout>(R.id.loadingView)

    override fun getErrorView(): View? = findViewById<RelativeLayout>(R.id.error_container)

    override fun getErrorTimeoutView(): View? = findViewById<RelativeLayout>(R.id.error_timeout_container)

    override fun provideInitialMeta(): Meta? {
        // A missing or empty ad tag both return null, so no Meta is built from a blank tag.
        val adTag = getAdTagFromIntent()?.takeIf { it.isNotEmpty() } ?: return null
        return buildMetaFromAdTag(adTag)
    }

    private fun buildMetaFromAdTag(adTag: String): Meta = Meta().apply {
        // The same tag fills both ad fields.
        ad_cat = adTag
        ad_dfp_tagV2 = adTag
        analytics_cat = getFeedType().orEmpty()
    }
}
