/*
 * Splits the requested permissions by their grant results, matched by index; a permission with no
 * result at its index counts as denied. Rationales are checked only when something is denied.
 */
package com.torneren.android.app.application.permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

/**
 * A denied permission for which the system no longer shows a rationale was denied with "never ask
 * again".
 */
class PermissionResultMapperImpl(
    private val activity: Activity
) : PermissionResultMapper {

    override fun map(permissions: List<String>, grantResults: IntArray): PermissionRequestResult {
        val granted = permissions.filterIndexed { index, _ ->
            grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
        }
        val denied = permissions - granted

        if (denied.isEmpty()) {
            return PermissionRequestResult.AllPermissionsGranted(permissions, granted)
        }

        val permanentlyDenied = denied.filter {
            // Before a permission has ever been requested this also returns false, so the mapping
            // is only meaningful after a request.
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
        return PermissionRequestResult.OneOrMorePermissionsDenied(permissions, granted, denied, permanentlyDenied)
    }
}
