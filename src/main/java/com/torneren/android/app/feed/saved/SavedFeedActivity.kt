package com.torneren.android.app.feed.saved

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.R
import com.torneren.android.app.feed.BaseFeedActivity
import com.torneren.android.app.feed.ViewState
import com.torneren.android.app.utils.kotlinextensions.setVisible

/**
 * The stories the user saved, loaded as a custom feed of their coids. With nothing saved it shows
 * the nothing-saved view instead of the list; a tap on the app bar's saved count shows the tutorial.
 */
class SavedFeedActivity : BaseFeedActivity() {

    override fun getLayoutFileId(): Int = R.layout.activity_saved_feed

    override fun getScreenTitle(): String = getString(R.string.saved_feed_title)

    override fun getFeedType(): String = "saved"

    override fun getRecyclerView(): RecyclerView = findViewById(R.id.savedFeedRecycler)

    override fun getLoadingSpinnerView(): View? = findViewById<RelativeLayout>(R.id.loadingView)

    override fun getErrorView(): View? = findViewById<RelativeLayout>(R.id.error_container)

    override fun getErrorTimeoutView(): View? = findViewById<RelativeLayout>(R.id.error_timeout_container)

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? = findViewById(R.id.savedFeedRefreshLayout)

    override fun setupViews() {
        super.setupViews()
        findViewById<Button>(R.id.savedTutorialOkBt).setOnClickListener {
            feedViewModel.onSavedFeedTutorialOkBtnClicked()
        }
        findViewById<View>(R.id.mainAppbarSavedCountTV).setOnClickListener {
            feedViewModel.onSavedContentCountClicked()
        }
    }

    override fun onViewStateChanged(state: ViewState) {
        super.onViewStateChanged(state)
        findViewById<View>(R.id.savedNothingSavedView).setVisible(state.showNothingSaved)
        findViewById<View>(R.id.savedTutorialPopup).setVisible(state.showSavedTutorialPopup)
    }

    override fun provideInitialMeta(): Meta? {
        // A missing or empty ad tag gives no initial Meta.
        val adTag = getAdTagFromIntent()?.takeIf { it.isNotEmpty() } ?: return null
        return Meta().apply {
            ad_cat = adTag
            ad_dfp_tagV2 = adTag
            analytics_cat = getFeedType()
        }
    }
}
