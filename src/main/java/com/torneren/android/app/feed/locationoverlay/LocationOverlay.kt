package com.torneren.android.app.feed.locationoverlay

/**
 * The zip picker overlay of the feed screens: [View] is what [LocationOverlayPresenter] drives.
 */
interface LocationOverlay {
    interface View {
        var presenter: LocationOverlayPresenter?
        fun setCurrentLocationText(text: String)
    }
}
