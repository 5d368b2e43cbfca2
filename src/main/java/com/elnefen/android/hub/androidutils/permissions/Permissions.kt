/*
 * Checks runtime permissions on a Context, reading each permission's grant state through
 * ActivityCompat, and combines those checks for location access.
 */
package com.elnefen.android.hub.androidutils.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

fun Context.hasPermission(permission: String): Boolean {
    return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Stops at the first permission not granted, and returns true when called with no permissions.
 */
fun Context.hasAllPermissions(vararg permissions: String): Boolean {
    permissions.forEach { perm ->
        if (!hasPermission(perm)) {
            return false
        }
    }
    return true
}

fun Context.hasLocationPermissions(): Boolean {
    return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
}

fun Context.hasBackgroundLocationPermissions(): Boolean {
    // Before Android 10 (Q), background location is not a separate permission, so it counts as
    // granted.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    } else
        true
}

fun Context.hasLocationAndBackgroundLocationPermissions(): Boolean {
    return hasLocationPermissions() && hasBackgroundLocationPermissions()
}
