package com.torneren.android.app.application.permissions

/**
 * Turns the permissions and grant results of a runtime permission request into a result.
 */
interface PermissionResultMapper {
    fun map(permissions: List<String>, grantResults: IntArray): PermissionRequestResult
}
