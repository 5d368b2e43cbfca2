/*
 * Keeps track of which runtime permissions were requested and which were permanently denied,
 * holding both sets in the injected PermissionInfoDataStore. The activity calls
 * onPermissionRequestStarted before the system dialog opens and calls onPermissionRequestFinished
 * with the mapped result. Only a OneOrMorePermissionsDenied result adds names, taken from its
 * permanently denied list, to the never-ask-again set. On each OnAppForegroundedEvent from the
 * event bus, it checks that set against the system again and drops any permission that is now
 * granted, since the user may have enabled it in app settings.
 */
package com.torneren.android.app.application.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class PermissionRequestInterceptorImpl(
    private val appContext: Context,
    private val permissionStore: PermissionInfoDataStore
) : PermissionRequestInterceptor {

    /**
     * Registering at construction means foreground events arrive as soon as the instance exists.
     */
    init {
        registerToEventBus()
    }

    @Subscribe
    fun onAppEnteredForeground(event: AppStateEvent.OnAppForegroundedEvent) {
        checkIfUserGrantedPermissionsInAppSettings()
    }

    override fun onPermissionRequestStarted(vararg permissions: String) {
        Timber.tag(LOG_TAG)
        Timber.i("Permission request for ${permissions.joinToString()}")
        // Adds all requested names to the store's asked set through its plus-assign operator.
        permissionStore.askedPermissionsSet += permissions
    }

    override fun onPermissionRequestFinished(result: PermissionRequestResult) {
        // Only denial results carry permanently denied names, so an all-granted result changes
        // nothing here.
        when (result) {
            is PermissionRequestResult.OneOrMorePermissionsDenied -> {
                handlePermanentlyDeniedPermissions(result.permanentlyDenied)
            }
            else -> Unit
        }
    }

    private fun handlePermanentlyDeniedPermissions(permanentlyDenied: List<String>) {
        // Skips the store write when every denial can still be asked about again.
        if (permanentlyDenied.isNotEmpty()) {
            permissionStore.neverAskAgainPermissionsSet += permanentlyDenied.toTypedArray()
        }
    }

    private fun checkIfUserGrantedPermissionsInAppSettings() {
        // For example, if the set holds CAMERA and RECORD_AUDIO and only CAMERA is now granted,
        // CAMERA is removed and RECORD_AUDIO stays.
        permissionStore.neverAskAgainPermissionsSet
            .filter { permission ->
                ContextCompat.checkSelfPermission(
                    appContext,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            }
            .let { grantedPermissions ->
                if (grantedPermissions.isNotEmpty()) {
                    Timber.tag(LOG_TAG)
                    Timber.i("permissions previously marked with Never Ask Again were granted by the user via App settings: ${grantedPermissions.joinToString()}")
                    permissionStore.neverAskAgainPermissionsSet -= grantedPermissions
                }
            }
    }
}
