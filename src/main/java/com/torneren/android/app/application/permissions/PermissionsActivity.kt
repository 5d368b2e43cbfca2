/*
 * A base activity that runs the location permission flow: it checks existing grants, opens a
 * disclaimer activity when needed, requests permissions from the system, and reports when the flow
 * is over. Each request posts events for the app leaving for the permission dialog and coming back
 * from it, and the app-wide interceptor is told before and after. PermissionResultMapperImpl turns
 * the raw callback arrays into a PermissionRequestResult. The flow can end after the grant check,
 * after the disclaimer returns, or after the permission result arrives, and each path calls
 * finishedLocationPermissionRequest, which posts LocationPermissionRequestFinishedEvent and then
 * calls the overridable onLocationPermissionRequestFinished.
 */
package com.torneren.android.app.application.permissions

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.elnefen.android.hub.androidutils.permissions.hasLocationAndBackgroundLocationPermissions
import com.elnefen.android.hub.androidutils.permissions.hasLocationPermissions
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.LocationPermissionRequestFinishedEvent
import com.torneren.android.app.support.events.UserGrantedLocationPermissionEvent
import com.torneren.android.app.support.events.postEvent
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

abstract class PermissionsActivity : AppCompatActivity() {

    /**
     * Lazy, so the application singleton is read only when a request first happens, not when the
     * activity is constructed.
     */
    private val requestInterceptor: PermissionRequestInterceptor by lazy { Application.INSTANCE.permissionRequestInterceptor }
    private val permissionResultMapper: PermissionResultMapper by lazy { PermissionResultMapperImpl(this) }


    protected fun askForPermissions(permissions: Array<String>, requestCode: Int) {
        // Posted before the request so listeners know the app is about to leave for the system
        // dialog; the returned event in onRequestPermissionsResult is its counterpart.
        postEvent(AppStateEvent.OnAppLeftForPermissionsEvent())
        requestInterceptor.onPermissionRequestStarted(*permissions)
        ActivityCompat.requestPermissions(
            this,
            permissions,
            requestCode
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Timber.tag(LOG_TAG)
        Timber.d("onRequestPermissionsResult")
        postEvent(AppStateEvent.OnAppReturnedFromPermissionsEvent())

        // Mapping and the interceptor call run for every request code, so the interceptor sees all
        // results, not only location ones.
        val result = permissionResultMapper.map(permissions.asList(), grantResults)
        requestInterceptor.onPermissionRequestFinished(result)

        // Only PERMISSION_REQUEST_ACCESS_FINE_LOCATION is treated as a location request here. Other
        // codes stop after the interceptor.
        if (requestCode == HTVActivity.PERMISSION_REQUEST_ACCESS_FINE_LOCATION) {
            var fineLocationPermissionGranted: Boolean = result.granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)
            // Below Android Q there is no separate background permission, so background access
            // follows fine location.
            var backgroundLocationPermissionGranted: Boolean = fineLocationPermissionGranted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                backgroundLocationPermissionGranted = result.granted.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
            // For example, on Q with fine granted and background denied, the event carries true
            // and false; if both are denied, no grant event is posted, but the request still
            // finishes.
            if (fineLocationPermissionGranted || backgroundLocationPermissionGranted) {
                postEvent(UserGrantedLocationPermissionEvent(fineLocationPermissionGranted, backgroundLocationPermissionGranted))
            }
            finishedLocationPermissionRequest(requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.tag(LOG_TAG)
        Timber.d("onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)

        // Generic handler that ends the 'request location permission' flow.
        when (requestCode) {
            HTVActivity.REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_GENERIC,
            HTVActivity.REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_FOLLOW_ME,
            HTVActivity.REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_STORM_APPROACHING,
            HTVActivity.REQUEST_CALL_DISCLAIMER_ACTIVITY_FOR_LIGHTNING_NEARBY -> {
                finishedLocationPermissionRequest(requestCode)
            }
        }
    }

    fun requestLocationPermission(requestCode: Int) {
        // On Q and later, background location is asked for in the same request as fine location.
        val neededPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        askForPermissions(neededPermissions, requestCode)
    }

    fun askForLocationPermissionsWithRationaleIfNeeded(
        requestReason: Int,
        requestCode: Int,
        needBgPermissionToo: Boolean
    ) {
        // Holding both permissions ends the flow without any UI, and holding only foreground
        // location is enough when needBgPermissionToo is false.
        if (hasLocationAndBackgroundLocationPermissions()) {
            finishedLocationPermissionRequest(requestCode)
        } else if (hasLocationPermissions() && !needBgPermissionToo) {
            finishedLocationPermissionRequest(requestCode)
        } else {
            showLocationRationaleDialog(requestReason, requestCode, needBgPermissionToo)
        }
    }

    private fun showLocationRationaleDialog(requestReason: Int, requestCode: Int, needBgPermissionToo: Boolean) {
        // No disclaimer is launched while the activity is finishing, and in that case no
        // completion is reported.
        if (isFinishing) return
        Navigator.startLocationDisclaimerActivityForResult(this, requestReason, requestCode, needBgPermissionToo)
    }

    private fun finishedLocationPermissionRequest(requestCode: Int) {
        // Bus listeners get the event first, then the subclass hook runs with the original request
        // code.
        postEvent(LocationPermissionRequestFinishedEvent())
        onLocationPermissionRequestFinished(requestCode)
    }

    /**
     * Empty by default; subclasses override it to continue once the flow ends, whether or not
     * permission was granted.
     */
    protected open fun onLocationPermissionRequestFinished(requestCode: Int) {}
}
