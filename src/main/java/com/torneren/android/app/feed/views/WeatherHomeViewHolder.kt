/*
 * Binds one WeatherHomeUnit from the feed into the weather card layout: location, current and
 * feels-like temperatures, conditions, precipitation chance, alert and closings counters, a
 * sponsor ad slot, and an optional feature story with author and branding. The companion create
 * inflates the layout, and the adapter then calls setupView on each bind. setupView stores the
 * unit and activity in lateinit fields before it runs the private setup steps, which all read
 * those fields. Listeners are set again on every bind, and the hidden counters have their
 * listeners removed, because a holder is reused for later rows.
 */
package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.unit.WeatherHomeUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.feed.FeedListAdapter
import com.torneren.android.app.feed.weather.WeatherActivity
import com.torneren.android.app.support.setOnFeedClickListener
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.displayBranding
import com.torneren.android.app.utils.getWeatherIconDrawableResId
import com.torneren.android.app.utils.kotlinextensions.getFormattedChancePrecip
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.torneren.android.app.utils.kotlinextensions.setVisible

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_weather_home.view.*

class WeatherHomeViewHolder private constructor(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
  // Both fields are assigned at the start of setupView and read by every private setup method, so
  // reaching any of those methods before the first setupView throws
  // UninitializedPropertyAccessException.
  private lateinit var currentItem: WeatherHomeUnit
  private lateinit var activity: HTVActivity

  // Runs once per holder at construction, not on each bind, so it does not depend on the bound
  // item.
  init {
    containerView.locationTv.setAccessibilityInfo(true)
    containerView.featureTitle.setAccessibilityInfo(true)
  }

  fun setupView(
    whUnit: WeatherHomeUnit,
    activity: HTVActivity,
    feedDistance: Int,
    adapter: FeedListAdapter,
    position: Int
  ) {
    // Must come before the setup calls below, since each of them reads these fields.
    currentItem = whUnit
    this.activity = activity

    setupWeatherBackground()
    setupLocationInfo()
    setupCurrentWeatherInfo()
    setupWeatherClickListener(feedDistance)
    setupButtons(feedDistance, adapter)
    setupSponsorAd(adapter, position)
    setupFeatureStory(feedDistance)
  }

  private fun setupWeatherBackground() {
    // On the weather screen itself the background is a rounded black shape at 30% opacity;
    // elsewhere it is an image chosen from the unit's icon.
    if (activity is WeatherActivity) {
      containerView.backgroundImg.setActualImageResource(R.drawable.shape_rounded_rec_black)
      containerView.backgroundImg.alpha = .3f
    } else {
      val weatherIcon: Int = ViewUtils.findWeatherIconInWeatherIconGroup(currentItem.icon)
      // A result of 0 is treated as no matching image, and in that case the background image is
      // not changed by this bind.
      if (weatherIcon != 0) {
        ImageUtils.setImage(containerView.backgroundImg, weatherIcon, true)
      }
    }
  }

  private fun setupSponsorAd(
    feedListAdapter: FeedListAdapter,
    currentIndex: Int
  ) {
    // The adapter reports through the callback whether an ad filled the container; the ad and its
    // label are shown only when it did.
    feedListAdapter.setupSponsorAd(currentIndex, containerView.sponsorAdContainer) { success: Boolean ->
      containerView.sponsorAdAndLabelContainer.setVisible(success)
    }
  }

  private fun setupLocationInfo() {
    // Blank parts are dropped before joining, so city "Austin" with a blank state and zip "12345"
    // gives "Austin 12345" rather than "Austin,  12345".
    val locationStr = listOf(currentItem.city, currentItem.state)
        .filter { !it.isBlank() }
        .joinToString(", ")
    containerView.locationTv.text = "$locationStr ${currentItem.zip}"
  }

  private fun setupCurrentWeatherInfo() {
    // A null temperature shows "?" both on screen and in the spoken degrees description.
    val currTempText = currentItem.temp?.toString() ?: "?"
    containerView.wh_currentTempValueTv.text = currTempText
    containerView.wh_currentTempValueContainer.contentDescription = itemView.context.getString(
        R.string.weather_degrees_fahrenheit_desc,
        currTempText
    )
    containerView.currentWeatherConditionsIconImg
        .setImageResource(getWeatherIconDrawableResId(currentItem.icon))

    val feelsLikeText = currentItem.feelsLike?.toString() ?: "?"
    containerView.wh_feelsLikeValueTv.text =
        String.format(itemView.context.resources.getString(R.string.weather_temp_f), feelsLikeText)

    containerView.wh_feelsLikeValueTv.contentDescription = itemView.context.getString(
        R.string.weather_degrees_fahrenheit_desc,
        feelsLikeText
    )

    containerView.weatherConditionTv.text = currentItem.conditions

    // A null chance stays null here, so the label shows "?" while the content description below
    // reads "unknown" instead.
    val chancePercent: String? = currentItem.chancePrecip?.let {
      it.getFormattedChancePrecip(itemView.context)
    }
    containerView.chancePrecipTv.text = chancePercent ?: "?"

    setPrecipChanceContentDescription(containerView.chancePrecipTv, chancePercent)
  }

  /**
   * Assign content description to textView that contains precipitation chance percent string (or 'unknown')
   */
  private fun setPrecipChanceContentDescription(textView: TextView, chancePrecipPercent: String?) {
    textView.contentDescription = textView.context.getString(
        R.string.weather_precip_chance_desc,
        chancePrecipPercent ?: "unknown"
    )
  }

  private fun setupButtons(
    feedDistance: Int,
    feedListAdapter: FeedListAdapter
  ) {
    val meta = activity.meta

    val alertsTextView = containerView.alertsCountTv
    // Zero or fewer alerts hides the counter and clears its click listener, so a recycled row
    // cannot keep a listener from a previous unit.
    if (currentItem.alerts > 0) {
      alertsTextView.visibility = View.VISIBLE
      alertsTextView.text = String.format(
          alertsTextView.context.getString(R.string.weather_alerts_count),
          currentItem.alerts
      )
      alertsTextView.setOnFeedClickListener(feedDistance, meta) {
        Navigator.startWeatherAlertsActivity(alertsTextView.context)
      }
    } else {
      alertsTextView.visibility = View.GONE
      alertsTextView.setOnClickListener(null)
    }

    // A missing app config counts as disabled; the closings counter shows only when closings are
    // enabled and the count is above 0, and every other case hides it and clears its listener.
    val closingsEnabled = activity.app.appConfig?.closings_enabled ?: false
    val closingsTextView = containerView.closingsCountTv
    if (closingsEnabled) {
      if (currentItem.closings > 0) {
        closingsTextView.visibility = View.VISIBLE
        closingsTextView.text = String.format(
            closingsTextView.context.getString(R.string.weather_closings_count),
            currentItem.closings
        )
        closingsTextView.setOnFeedClickListener(feedDistance, activity.meta) {
          Navigator.startClosingsActivity(closingsTextView.context)
        }
      } else {
        closingsTextView.visibility = View.GONE
        closingsTextView.setOnClickListener(null)
      }
    } else {
      closingsTextView.visibility = View.GONE
      closingsTextView.setOnClickListener(null)
    }

    containerView.locateMeBt.setOnClickListener {
      feedListAdapter.onGetCurrentLocationButtonClicked()
    }

    containerView.changeLocationBt.setOnClickListener {
      // currentItem is read when the button is clicked, so the zip comes from the unit of the most
      // recent bind.
      feedListAdapter.onChangeLocationButtonClicked(currentItem.zip)
    }

    containerView.viewInteractiveRadarTxt.setOnFeedClickListener(feedDistance, meta) {
      // menu is null when the app config has not loaded.
      Navigator.startInteractiveRadar(
          context = itemView.context,
          menu = activity.app.appConfig?.menu,
          url = currentItem.radarUrl
      )
    }
  }

  private fun setupFeatureStory(feedDistance: Int) {
    val feature = currentItem.feature
    // The feature block is shown only for a feature with a non-blank title; a null feature or a
    // blank title hides the whole block.
    if (feature != null && !feature.title.isNullOrBlank()) {
      containerView.featureStory.visibility = View.VISIBLE
      containerView.featureTitle.text = feature.title

      containerView.featureTitle.setOnFeedClickListener(feedDistance, activity.meta) {
        Navigator.startBrowseDetailActivity(activity, feature)
      }

      containerView.shareButtonContainer.setup(
          feature,
          feature.share_count,
          feature.title,
          feature.type,
          null
      )
      // renderAuthorSection makes the author section visible, so this branch has to hide it again
      // on reused rows.
      if (feature.author == null) {
        containerView.authorInfo.visibility = View.GONE
      } else {
        renderAuthorSection(feature)
      }
    } else {
      containerView.featureStory.visibility = View.GONE
    }

    // Called even when there is no feature, in which case null branding is passed on.
    displayBranding(feature?.branding, containerView.weatherBrandingText, containerView.weatherBrandingLogo)
    // Logo description and click are set only when a feature exists.
    feature?.let {
      setupBrandingAccessibility(
          media = feature,
          activity = activity,
          weatherBrandingLogo = containerView.weatherBrandingLogo
      )
    }
  }

  private fun setupBrandingAccessibility(
    media: MediaStub,
    activity: HTVActivity,
    weatherBrandingLogo: SimpleDraweeView
  ) {
    // Without branding text the description is formatted with an empty string.
    weatherBrandingLogo.contentDescription = containerView.resources.getString(
        R.string.story_branding_desc,
        media.branding?.text ?: ""
    )

    weatherBrandingLogo.setOnClickListener {
      Navigator.startBrowseDetailActivity(activity, media)
    }
  }

  private fun renderAuthorSection(feature: MediaStub) {
    val author = feature.author
    val context = itemView.context

    // A null author gives a null listener, which removes any earlier click handler from the three
    // author views below.
    val customLinkForAuthorClick: View.OnClickListener? = if (author == null) null
    else View.OnClickListener {
      Navigator.startAuthorDetailActivity(
          context = context,
          uuid = author.uuid,
          coid = author.coid
      )
    }

    containerView.authorInfo.visibility = View.VISIBLE

    // A missing author name formats as an empty string in both the visible text and the overlay
    // description.
    containerView.authorNameTv.text = context.getString(R.string.by_author).format(author?.name ?: "")

    containerView.authorNameTv.setOnClickListener(customLinkForAuthorClick)

    containerView.author_overlay.contentDescription =
        context.getString(R.string.content_by_author).format(author?.name ?: "")

    containerView.author_overlay.setOnClickListener(customLinkForAuthorClick)

    // The author's image, the name and the overlay share one listener, so tapping any of them
    // opens the same author page.
    ImageUtils.setImage(containerView.authorImage, author?.img)
    containerView.authorImage.setOnClickListener(customLinkForAuthorClick)
  }

  private fun setupWeatherClickListener(feedDistance: Int) {
    // A tap on the card anywhere outside the views with their own listeners opens the full weather
    // screen.
    itemView.setOnFeedClickListener(feedDistance, activity.meta) {
      Navigator.startWeatherActivity(itemView.context)
    }
  }

  companion object {
    /**
     * The constructor is private, so holders are created only through this factory, which inflates
     * unit_weather_home into the parent.
     */
    fun create(parent: ViewGroup): WeatherHomeViewHolder {
      return WeatherHomeViewHolder(
          parent.inflate(R.layout.unit_weather_home)
      )
    }
  }
}
