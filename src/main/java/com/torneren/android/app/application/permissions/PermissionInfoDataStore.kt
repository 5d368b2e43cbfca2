package com.torneren.android.app.application.permissions

/**
 * Remembers which permissions were asked for and which the user denied for good.
 */
interface PermissionInfoDataStore {
    var askedPermissionsSet: Set<String>
    var neverAskAgainPermissionsSet: Set<String>
}
