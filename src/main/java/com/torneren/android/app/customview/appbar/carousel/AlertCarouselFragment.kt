/*
 * Shows one alert as a single page of the app bar alert carousel. The page index, the total alert
 * count and the alert itself travel through the fragment arguments from create to onCreate, and
 * onViewCreated builds the title, the counter, the button text and the caret and play/pause
 * visibility from them. onActivityCreated fetches the activity-scoped AppbarViewModel. Its
 * rotating state swaps the play/pause icon, and the buttons call back into it to pause, resume or
 * slide. Tapping the description button logs an analytics event and opens a browser, article,
 * closings or weather screen, depending on the alert.
 */
package com.torneren.android.app.customview.appbar.carousel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.elnefen.magnumapi.network.model.content.NewsAlert
import com.elnefen.magnumapi.network.model.type.ContentType
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.application.HTVFragment
import com.torneren.android.app.customview.appbar.AppbarViewModel
import com.torneren.android.app.customview.appbar.AppbarViewModelFactory
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.doOnChange
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.torneren.android.app.utils.kotlinextensions.setVisible

class AlertCarouselFragment : HTVFragment() {

    companion object {

        private const val ARG_PAGE = "page"

        /**
         * Builds a page whose argument keys must match the ones onCreate reads. For example,
         * pageNumber 0 with alertsLength 3 later shows "1 / 3".
         */
        fun create(pageNumber: Int, alert: NewsAlert, alertsLength: Int): AlertCarouselFragment {
            val args = Bundle()
            args.putInt(ARG_PAGE, pageNumber)
            args.putInt("alertsLength", alertsLength)
            args.putSerializable("alert", alert)
            val fragment = AlertCarouselFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Zero-based index of this page in the pager.
     */
    private var pageNumber: Int = 0
    /**
     * Total number of alerts, used for the counter text and for deciding which carets appear.
     */
    private var totalPagesNumber: Int = 0
    /**
     * Set only in onCreate, so every view setup step depends on onCreate having run with arguments
     * from create.
     */
    private lateinit var alertData: NewsAlert
    /**
     * Assigned in onActivityCreated. The click listeners read it only when tapped, so they rely on
     * that assignment having already happened.
     */
    private lateinit var appbarViewModel: AppbarViewModel

    /**
     * One-based page number for display, never below 1. For example, pageNumber 2 gives 3, and a
     * negative index gives 1.
     */
    private val displayNum: Int
        get() = Math.max(1, pageNumber + 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageNumber = arguments?.getInt(ARG_PAGE) ?: 0
        totalPagesNumber = arguments?.getInt("alertsLength") ?: 0
        // The non-null cast requires arguments holding an alert, which create always supplies.
        alertData = arguments?.getSerializable("alert") as NewsAlert
    }

    /**
     * attachToRoot is false because the fragment machinery adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.frag_carousel_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // All three steps read pageNumber, totalPagesNumber and alertData, which onCreate has
        // already filled.
        setVisibilities()
        setupSlideInfo()
        assignListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity gives every carousel page the same view model, so play/pause
        // state and slide requests are shared across pages.
        activity?.let { activ ->
            appbarViewModel = ViewModelProviders.of(activ, AppbarViewModelFactory()).get(AppbarViewModel::class.java)

            // observe state's play/pause changes
            viewLifecycleOwner.doOnChange(appbarViewModel.alertCarouselRotating) { rotating ->
                val (resIcon, resText) = if (rotating) Pair(
                    R.drawable.vector_pause,
                    R.string.appbar_alerts_carousel_pause_desc
                ) else Pair(R.drawable.vector_play, R.string.appbar_alerts_carousel_play_desc)

                (requireView().findViewById(R.id.slidePlayPauseBt) as ImageButton).setImageResource(resIcon)
                (requireView().findViewById(R.id.slidePlayPauseBt) as ImageButton).contentDescription = getString(resText)
            }
        }
    }

    private fun setupSlideInfo() {
        (requireView().findViewById(R.id.slideTitleTV) as TextView).let {
            it.text = alertData.title
            it.setAccessibilityInfo(true)
        }
        (requireView().findViewById(R.id.slideCountTV) as TextView).let {
            it.text = "$displayNum / $totalPagesNumber"
            it.contentDescription = "Alert $displayNum of $totalPagesNumber"
        }

        // A link-type alert uses its own text whatever its dest is. Counts of exactly 1 get
        // singular wording, and any other or null dest yields an empty label. For example, dest
        // "weather" with count 3 reads "There are currently 3 active weather alerts".
        val buttonText = alertData.dest.let { dest ->
            when {
                alertData.type == ContentType.link -> alertData.text
                dest == "detail" -> alertData.text
                dest == "closings" -> if (alertData.count == 1)
                    "There is currently 1 active closing or delay" else
                    "There are currently ${alertData.count} active closings or delays"
                dest == "weather" -> if (alertData.count == 1)
                    "There is currently 1 active weather alert" else
                    "There are currently ${alertData.count} active weather alerts"
                else -> ""
            }
        }
        (requireView().findViewById(R.id.slideDescriptionTV) as Button).text = buttonText
    }

    private fun setVisibilities() {
        // A single alert hides both carets. The first page hides only the left caret and the last
        // page hides only the right one. For example, with 3 alerts, displayNum 3 gives left
        // VISIBLE and right GONE.
        val (visLeft: Int, visRight: Int) = when {
            (totalPagesNumber == 1) -> Pair(View.GONE, View.GONE)
            (displayNum == 1) -> Pair(View.GONE, View.VISIBLE)
            (displayNum == totalPagesNumber) -> Pair(View.VISIBLE, View.GONE)
            else -> Pair(View.VISIBLE, View.VISIBLE)
        }

        (requireView().findViewById(R.id.slideCaretLeftBt) as ImageButton).visibility = visLeft
        (requireView().findViewById(R.id.slideCaretRightBt) as ImageButton).visibility = visRight
        (requireView().findViewById(R.id.slidePlayPauseBt) as ImageButton).setVisible(totalPagesNumber > 1)
    }

    private fun assignListeners() {
        // Type and destination are captured once at setup, and a null dest becomes empty so the
        // blank check below can skip navigation.
        val finalType = alertData.type
        val finalDestination = alertData.dest ?: ""

        // description listener
        (requireView().findViewById(R.id.slideDescriptionTV) as Button).setOnClickListener {
            activity?.let { activ ->
                val meta = (activ as? HTVActivity)?.meta
                // The tap is logged before the blank-destination check, so it is counted even when
                // nothing opens.
                AnalyticsService.instance.sendEvent(meta, "navigation", "tapthrough", "alertbar", 0)

                if (finalDestination.isBlank()) {
                    return@setOnClickListener
                }
                when {
                    // For link alerts, dest is treated as the URL to open.
                    finalType == ContentType.link -> Navigator.launchBrowser(activ, finalDestination)
                    finalDestination == "detail" -> {
                        Navigator.startArticleDetailActivity(activ, alertData.coid)
                    }
                    finalDestination == "closings" -> {
                        Navigator.startClosingsActivity(activ)
                    }
                    finalDestination == "weather" -> {
                        Navigator.startWeatherAlertsActivity(activ)
                    }
                }
            }
        }

        // play/pause and caret listeners
        (requireView().findViewById(R.id.slidePlayPauseBt) as ImageButton).setOnClickListener {
            // A missing value counts as playing, so the first tap requests that rotation stop.
            val isPlaying = appbarViewModel.alertCarouselRotating.value ?: true
            appbarViewModel.toggleCarouselRotation(!isPlaying)
        }

        (requireView().findViewById(R.id.slideCaretRightBt) as ImageButton).setOnClickListener {
            appbarViewModel.slideAlertsCarousel(Carousel.Direction.Forward)
        }
        (requireView().findViewById(R.id.slideCaretLeftBt) as ImageButton).setOnClickListener {
            appbarViewModel.slideAlertsCarousel(Carousel.Direction.Backward)
        }
    }
}
