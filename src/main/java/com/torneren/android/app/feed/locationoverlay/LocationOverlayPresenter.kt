/*
 * Keeps the overlay's view and whether the overlay is showing. openOverlay fills in the current
 * location text and shows the overlay, and every way out goes through dismissIfShowing, so
 * toggleOverlay(false) fires once per opening. A valid zip and a current-location request both
 * close the overlay before the listener hears of them.
 */
package com.torneren.android.app.feed.locationoverlay

import com.torneren.android.app.feed.ChangeLocationButtonClickListener
import com.torneren.android.app.feed.GetCurrentLocationButtonClickListener
import com.torneren.android.app.feed.ZipSelectedListener
import com.torneren.android.app.utils.DataUtils
import com.torneren.android.app.utils.ZipQueries
import com.torneren.android.app.utils.location.AddressResolver

/**
 * Drives the zip picker overlay: opens and dismisses it through toggleOverlay and hands a picked
 * zip or a current-location request to the listeners.
 */
class LocationOverlayPresenter(
    private val toggleOverlay: (Boolean) -> Unit,
    private val addressResolver: AddressResolver,
    private val currentLocationListener: GetCurrentLocationButtonClickListener,
    private val changeLocationListener: ChangeLocationButtonClickListener,
    private val zipSelectedListener: ZipSelectedListener
) {

    private var view: LocationOverlay.View? = null
    /**
     * Guards dismissIfShowing so a second dismiss, e.g. close tapped after a zip, does not hide
     * again.
     */
    private var isShowing = false

    fun init(overlayView: LocationOverlay.View) {
        view = overlayView
    }

    fun openOverlay(currentShowingText: String) {
        view?.setCurrentLocationText(currentShowingText)
        isShowing = true
        toggleOverlay(true)
    }

    fun dismissIfShowing() {
        if (isShowing) {
            isShowing = false
            toggleOverlay(false)
        }
    }

    /**
     * An invalid zip is ignored and the overlay stays open.
     */
    fun onZipEntered(zip: String) {
        val trimmedZip = zip.trim()
        if (DataUtils.isZipValid(trimmedZip)) {
            dismissIfShowing()
            // A trimmed zip, e.g. " 12345 " to "12345", is looked up in ZipQueries.instance; if
            // none is stored there, a query with just the zip and null is built.
            zipSelectedListener.onZipSelected(ZipQueries.instance[trimmedZip] ?: ZipQueries.ZipQuery(trimmedZip, null))
        }
    }

    fun onCurrentLocationClicked() {
        dismissIfShowing()
        currentLocationListener.onGetCurrentLocationClicked()
    }

    fun cleanup() {
        // Clears the link both ways so neither side keeps the other after cleanup.
        view?.presenter = null
        view = null
    }
}
