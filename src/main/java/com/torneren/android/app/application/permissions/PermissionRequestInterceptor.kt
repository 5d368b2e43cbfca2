/*
 * Hooks run just before a runtime permission request starts and after its result is known.
 */
package com.torneren.android.app.application.permissions

interface PermissionRequestInterceptor {
    fun onPermissionRequestStarted(vararg permissions: String)
    fun onPermissionRequestFinished(result: PermissionRequestResult)
}
