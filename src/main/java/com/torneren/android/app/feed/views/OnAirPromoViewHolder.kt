/*
 * Binds an on-air promo row in the feed list. setupView shows the media image at its aspect ratio,
 * or hides it when there is none. It gives the image, bottom area and title one shared click
 * listener that opens browse detail. Last, fillNetworkInfo either shows the network logo with its
 * news and shows buttons or hides that block. Each branch sets visibility, and fillNetworkInfo
 * also sets or clears the button listeners, so a reused holder does not keep state from an earlier
 * bind.
 */
package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.support.FeedClickListener
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.elnefen.magnumapi.network.model.unit.OnAirPromoUnit
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_on_air_promo.view.*

class OnAirPromoViewHolder(override val containerView: View) :
  RecyclerView.ViewHolder(containerView), LayoutContainer {

  init {
    containerView.onAirPromoTitleTV.setAccessibilityInfo(true)
  }

  fun setupView(unit: OnAirPromoUnit, activity: HTVActivity, feedDistance: Int) {

    // set Image

    val img = unit.media?.img
    // Visibility is set in both branches because a recycled holder may still carry the state from
    // its last bind.
    if (img == null) {
      containerView.onAirPromoImageView.visibility = View.GONE
    } else {
      containerView.onAirPromoImageView.visibility = View.VISIBLE
      ImageUtils.setImage(containerView.onAirPromoImageView, img, true)
      // A zero or negative ratio falls back to 1.7777778, so the view always gets a positive
      // ratio.
      containerView.onAirPromoImageView.setAspectRatio(
          img.aspectRatio.takeIf { it > 0 } ?: 1.7777778f)
    }

    // setup ClickListeners for navigation

    val clickListener = FeedClickListener(feedDistance, activity.meta) {
      // unit.media is read at click time. When it is null, the click does nothing.
      unit.media?.let {
        Navigator.startBrowseDetailActivity(activity, it)
      }
    }

    containerView.onAirPromoImageContainer.setOnClickListener(clickListener)
    containerView.onAirPromoBottomContainer.setOnClickListener(clickListener)
    containerView.onAirPromoTitleTV.apply {
      // A missing media or title clears the text to empty rather than leaving the previous row's
      // title.
      text = unit.media?.title ?: ""
      setOnClickListener(clickListener)
    }

    fillNetworkInfo(unit, activity)
  }

  private fun fillNetworkInfo(info: OnAirPromoUnit, activity: HTVActivity) {
    // An unknown or null network maps to 0, which takeIf filters out. The logo block then shows
    // only when there is a known logo and both URLs are non-empty.
    getNetworkImgResId(info.network ?: "").takeIf { it > 0 }?.let { imageLogoRes ->
      if (!info.network_news_url.isNullOrEmpty() && !info.network_shows_url.isNullOrEmpty()) {
        // show network logo info
        containerView.onAirPromoNetworkSeparator.visibility = View.VISIBLE
        containerView.onAirPromoNetworkContent.visibility = View.VISIBLE
        containerView.onAirPromoNetworkNewsBt.setOnClickListener {
          Navigator.launchBrowser(activity, info.network_news_url)
        }
        containerView.onAirPromoNetworkShowsBt.setOnClickListener {
          Navigator.launchBrowser(activity, info.network_shows_url)
        }
        containerView.onAirPromoNetworkIV.setImageResource(imageLogoRes)
        containerView.onAirPromoNetworkIV.contentDescription =
            containerView.onAirPromoNetworkIV.resources.getString(
                R.string.branding_desc, info.network,
            )
        // Returning here skips the reset below, which would otherwise hide the block just shown.
        return
      }
    }

    // Reached for an unknown network or any missing URL. Clearing the listeners keeps a reused
    // holder from opening another row's URLs.
    containerView.onAirPromoNetworkSeparator.visibility = View.GONE
    containerView.onAirPromoNetworkContent.visibility = View.GONE
    containerView.onAirPromoNetworkNewsBt.setOnClickListener(null)
    containerView.onAirPromoNetworkShowsBt.setOnClickListener(null)
  }

  // Matching ignores case. Any other string, including empty, returns 0, meaning no logo.
  private fun getNetworkImgResId(n: String) = when {
    OnAirPromoUnit.NETWORK_ABC.equals(n, ignoreCase = true) -> R.drawable.vector_logo_abc
    OnAirPromoUnit.NETWORK_CBS.equals(n, ignoreCase = true) -> R.drawable.vector_logo_cbs
    OnAirPromoUnit.NETWORK_NBC.equals(n, ignoreCase = true) -> R.drawable.vector_logo_nbc
    else -> 0
  }

  companion object {
    fun create(parent: ViewGroup): OnAirPromoViewHolder {
      val view = parent.inflate(R.layout.unit_on_air_promo)
      return OnAirPromoViewHolder(view)
    }
  }
}
