/*
 * requestReason and needBgPermission are read from the intent on each access. onCreate renders the
 * config's disclaimer HTML and shows the reason line only when a reason was given. Agreeing goes
 * through onAgreed, which first records the accepted version. It then either finishes with
 * RESULT_OK or starts one of two permission requests, whose end arrives in
 * onLocationPermissionRequestFinished. Declining records nothing and finishes with
 * RESULT_CANCELED.
 */
package com.torneren.android.app.locationdisclaimer

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.TextView
import com.torneren.android.app.R
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.kotlinextensions.setVisible
import com.torneren.android.app.utils.location.LocationDisclaimerManager

/**
 * Shows the app config's location disclaimer. Agreeing stores its version; when started for a
 * location permission request (with a request reason), agreeing then asks for the permission and
 * the result goes back to the caller once the request is finished.
 */
class LocationDisclaimerActivity : HTVActivity() {

    /**
     * 0, the default when the extra is absent, means no reason; any other value is used as a
     * string resource id.
     */
    private val requestReason: Int
        get() = intent.getIntExtra(AppConstants.BUNDLE_ARG_PERMISSION_REQUEST_REASON, 0)

    /**
     * False when the extra is absent, which selects the fine-location-only request in onAgreed.
     */
    private val needBgPermission: Boolean
        get() = intent.getBooleanExtra(AppConstants.BUNDLE_ARG_NEED_BG_PERMISSION, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_disclaimer)

        // With no app config this renders empty text.
        findViewById<TextView>(R.id.locationDisclaimer_text).text =
            Html.fromHtml(app.appConfig?.location_disclaimer.orEmpty())

        val reasonView = findViewById<TextView>(R.id.locationDisclaimer_reason)
        // setText(Int) treats its argument as a string resource id, so the id 0 must not reach it.
        if (requestReason != 0) {
            reasonView.setText(requestReason)
        }
        reasonView.setVisible(requestReason != 0)

        findViewById<Button>(R.id.locationDisclaimer_agreeBt).setOnClickListener {
            onAgreed()
        }

        findViewById<Button>(R.id.locationDisclaimer_declineBt).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun onAgreed() {
        // Stored before any permission request, so acceptance is kept even if the permission is
        // later denied; a missing config or version records 0.
        LocationDisclaimerManager.onUserAcceptedLocationDisclaimer(app.appConfig?.location_disclaimer_version ?: 0)

        // With no reason the activity is just a disclaimer, so agreeing ends it at once.
        if (requestReason == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (needBgPermission) {
            // Both branches use the same request code.
            requestLocationPermission(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)
        } else {
            // This branch asks only for fine location.
            askForPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_ACCESS_FINE_LOCATION)
        }
    }

    /**
     * requestCode is not checked, and the result is RESULT_OK whatever the user granted.
     */
    override fun onLocationPermissionRequestFinished(requestCode: Int) {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
