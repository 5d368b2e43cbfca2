package com.torneren.android.app.feed.locationoverlay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.torneren.android.app.R

/**
 * The zip picker laid over the feed: it shows the location now displayed, takes a zip, and offers
 * the current location instead. The screen shows and hides it; taps go to [presenter].
 */
class LocationOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LocationOverlay.View {

    override var presenter: LocationOverlayPresenter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_location_overlay, this, true)

        findViewById<Button>(R.id.locationOverlay_submitBt).setOnClickListener {
            presenter?.onZipEntered(findViewById<EditText>(R.id.locationOverlay_zipEdit).text.toString())
        }
        findViewById<Button>(R.id.locationOverlay_currentLocationBt).setOnClickListener {
            presenter?.onCurrentLocationClicked()
        }
        findViewById<Button>(R.id.locationOverlay_closeBt).setOnClickListener {
            presenter?.dismissIfShowing()
        }
    }

    override fun setCurrentLocationText(text: String) {
        findViewById<TextView>(R.id.locationOverlay_currentLocationTv).text = text
        findViewById<EditText>(R.id.locationOverlay_zipEdit).setText("")
    }
}
