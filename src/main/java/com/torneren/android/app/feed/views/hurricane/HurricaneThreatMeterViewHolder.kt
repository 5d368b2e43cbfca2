/*
 * Binds a hurricane threat-meter feed card: a background and title image that are loaded once per
 * holder, a meter image picked from the unit's threat level, a title with a trailing chevron, an
 * optional sponsor slot, and a click action. Holders are built only through create, and the
 * constructor runs setStaticImages, so the fixed images are set once and stay in place when the
 * holder is reused. setupView then refreshes everything that depends on the unit. The sponsor slot
 * is handed to FeedListAdapter, which reports through a callback whether an ad exists, and the
 * holder shows or hides its sponsor views from that answer.
 */
package com.torneren.android.app.feed.views.hurricane

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.unit.HurricaneThreatMeterUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.customview.sizechangedlistener.CustomConstraintLayout
import com.torneren.android.app.feed.FeedListAdapter
import com.torneren.android.app.support.setOnFeedClickListener
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setVisible

import kotlinx.android.extensions.LayoutContainer

import kotlin.jvm.JvmStatic

class HurricaneThreatMeterViewHolder private constructor(containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

    /**
     * Points the LayoutContainer view at the holder's own row, so view lookups made through
     * LayoutContainer resolve inside this item.
     */
    override val containerView: View?
        get() = itemView

    init {
        setStaticImages()
    }

    fun setupView(unit: HurricaneThreatMeterUnit, adapter: FeedListAdapter, feedDistance: Int, activity: HTVActivity) {
        setThreatLevel(unit.threatLevel)
        setTitle(unit.title)
        setupSponsorAd(adapter)
        setupClickListener(unit, feedDistance, activity)
    }

    private fun setStaticImages() {
        val bgImage = itemView.findViewById(R.id.hurricaneBg) as SimpleDraweeView
        ImageUtils.setImage(bgImage, R.drawable.hurricane_threat_bg, true)
        // The focus point, 20% across and halfway down, tells Fresco which part of the background
        // to keep when the image is cropped to fit the view.
        bgImage.hierarchy.setActualImageFocusPoint(PointF(0.2f, 0.5f))

        val titleImg = itemView.findViewById(R.id.hurricaneThreatMeterTitleImg) as SimpleDraweeView
        ImageUtils.setImage(titleImg, R.drawable.hurricane_threat_title, false)
    }

    private fun setupSponsorAd(adapter: FeedListAdapter) {
        // The position is read when the card binds and is passed to the adapter together with the
        // sponsor container.
        val position = layoutPosition
        val sponsorLayout = itemView.findViewById<FrameLayout>(R.id.hurricaneSponsorLayout)

        // Sponsor views are shown only when an ad is available
        adapter.setupSponsorAd(position, sponsorLayout) { isAdvertisementAvailable ->
            itemView.findViewById<CustomConstraintLayout>(R.id.hurricaneThreatRoot).let { parent ->
                TransitionManager.beginDelayedTransition(parent)
                // beginDelayedTransition is called first so that the visibility changes below
                // animate within the root layout instead of jumping.
                itemView.findViewById<FrameLayout>(R.id.hurricaneSponsorLayout).setVisible(isAdvertisementAvailable)
                itemView.findViewById<TextView>(R.id.hurricaneSponsorTv).setVisible(isAdvertisementAvailable)
            }
        }
    }

    private fun setTitle(title: String) {
        val titleTv = itemView.findViewById(R.id.hurricaneThreatTitleTv) as TextView
        // The title gets a space and a › chevron appended, so "Storm Watch" becomes "Storm Watch
        // ›".
        titleTv.text = title + " \u203A"
    }

    // Levels 0..5 map to meter drawables; any other value falls back to level 0
    private fun setThreatLevel(threatLevel: Int) {
        val resourceId: Int = when (threatLevel) {
            0 -> R.drawable.hurricane_threat_level_0

            1 -> R.drawable.hurricane_threat_level_1

            2 -> R.drawable.hurricane_threat_level_2

            3 -> R.drawable.hurricane_threat_level_3

            4 -> R.drawable.hurricane_threat_level_4

            5 -> R.drawable.hurricane_threat_level_5

            else -> R.drawable.hurricane_threat_level_0
        }

        val threatLevelImg = itemView.findViewById(R.id.hurricaneThreatLevelImg) as SimpleDraweeView
        ImageUtils.setImage(threatLevelImg, resourceId, true)
    }

    private fun setupClickListener(unit: HurricaneThreatMeterUnit, feedDistance: Int, activity: HTVActivity) {
        itemView.setOnFeedClickListener(feedDistance, activity.meta) {
            // An external URL takes priority over an article id; when the URL is blank and the id
            // is 0, the click does nothing.
            if (!unit.externalUrl.isBlank()) {
                Navigator.launchBrowser(activity, unit.externalUrl)
            } else if (unit.articleCoid != 0) {
                Navigator.startArticleDetailActivity(activity, unit.articleCoid)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): HurricaneThreatMeterViewHolder {
            return HurricaneThreatMeterViewHolder(parent.inflate(R.layout.unit_hurricane_threat_meter))
        }
    }

}
