package com.torneren.android.app.utils.location

/**
 * Turns a position into a postal address.
 */
interface AddressResolver {
    /**
     * Null when no address is known for the position.
     */
    suspend fun getAddressFromLocation(latitude: Double, longitude: Double): ResolvedAddress?

    data class ResolvedAddress(val zip: String?, val city: String?, val state: String?)
}
