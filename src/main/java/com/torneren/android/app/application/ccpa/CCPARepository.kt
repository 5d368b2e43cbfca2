package com.torneren.android.app.application.ccpa

/**
 * The user's CCPA ("do not sell my personal information") status.
 */
interface CCPARepository {

    /**
     * Asks the config's CCPA endpoint whether the device [deviceId] opted out of sale.
     */
    suspend fun updateUserOptOutStatus(deviceId: String)

    /**
     * Whether the app config asks the app to check the user's consent status (dp_cf).
     */
    fun shouldCheckConsentStatusInCF(): Boolean

    /**
     * The status from the last successful check; false before any.
     */
    fun hasUserOptedOutOfSale(): Boolean
}
