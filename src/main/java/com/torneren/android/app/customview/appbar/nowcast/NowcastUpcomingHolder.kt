/*
 * Shows an upcoming nowcast with a call-to-action that counts down to its start time. Each
 * updateView call first cancels any timer held in upcomingViewCountdown. It then either shows the
 * watch-now text, or writes the first countdown text and starts a timer that ticks once a second.
 * That timer rewrites the same text view and ends with the watch-now text.
 */
package com.torneren.android.app.customview.appbar.nowcast

import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elnefen.magnumapi.network.model.data.NowcastData
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.inflate

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.nowcast_coming_up.view.*

import timber.log.Timber

class NowcastUpcomingHolder(override val containerView: View) : LayoutContainer {

    companion object{
        fun create(parentView: ViewGroup) = NowcastUpcomingHolder(parentView.inflate(R.layout.nowcast_coming_up))
    }

    private var upcomingViewCountdown: UpcomingCountdown? = null

    fun updateView(nowcast: NowcastData) {
        containerView.nowcast_title.text = nowcast.title
        containerView.nowcast_headline.text = nowcast.headline

        // Cancelling first keeps a timer from an earlier nowcast from overwriting this one's text,
        // including when this call returns early below.
        upcomingViewCountdown?.cancel()
        upcomingViewCountdown = null

        val start = nowcast.start
        if (start == null) {
            Timber.tag(LOG_TAG).w("updateUpcomingView() null start time for upcoming nowcast.")

            containerView.nowcast_cta.setText(R.string.nowcast_watch_now)
            return
        }

        val timeUntilStart = start.time - System.currentTimeMillis()
        // Starts less than a second away, or already past, count as started: a start 500 ms ahead
        // gives the watch-now text and no timer.
        if (timeUntilStart < DateUtils.SECOND_IN_MILLIS) {
            Timber.tag(LOG_TAG).d("updateUpcomingView() invalid start time for upcoming nowcast.")

            containerView.nowcast_cta.setText(R.string.nowcast_watch_now)
            return
        }

        containerView.nowcast_cta.text = getCountdownTimeFormatted(timeUntilStart)

        upcomingViewCountdown = UpcomingCountdown(containerView.nowcast_cta, timeUntilStart).apply { start() }
    }

    /**
     * Gives whole minutes, then the seconds left within the minute, zero-padded: 125000 ms gives
     * "Watch in 2:05". Minutes are not folded into hours, so 3700000 ms gives "61:40".
     */
    private fun getCountdownTimeFormatted(until: Long): String =
        String.format(Locale.US, "Watch in %d:%02d",
            until / DateUtils.MINUTE_IN_MILLIS,
            until % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS
        )

    /**
     * An inner class so onTick can reuse the outer formatter; every tick and the finish write to
     * the one TextView passed in.
     */
    private inner class UpcomingCountdown(private val view: TextView, millisInFuture: Long) : CountDownTimer(millisInFuture, DateUtils.SECOND_IN_MILLIS)
    {
        override fun onTick(millisUntilFinished: Long) {
            view.text = getCountdownTimeFormatted(millisUntilFinished)
        }

        override fun onFinish() = view.setText(R.string.nowcast_watch_now)
    }
}
