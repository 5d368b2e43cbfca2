/*
 * Models the outcome of one permission request as either all granted or at least one denied, and
 * the denied case also lists permanently denied names.
 */
package com.torneren.android.app.application.permissions

/**
 * The base properties are open, so each data class overrides them with its own constructor values
 * and also passes them up.
 */
sealed class PermissionRequestResult(
    open val askedPermissions: List<String>,
    open val granted: List<String>,
    open val denied: List<String>
) {

    /**
     * Denied is always empty for this case.
     */
    data class AllPermissionsGranted(
        override val askedPermissions: List<String> = emptyList(),
        override val granted: List<String> = emptyList()
    ) : PermissionRequestResult(
        askedPermissions,
        granted,
        emptyList()
    )

    data class OneOrMorePermissionsDenied(
        override val askedPermissions: List<String> = emptyList(),
        override val granted: List<String> = emptyList(),
        override val denied: List<String> = emptyList(),
        val permanentlyDenied: List<String> = emptyList()
    ) : PermissionRequestResult(
        askedPermissions,
        granted,
        denied
    )
}
