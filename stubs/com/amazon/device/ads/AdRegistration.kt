// Stand-in for the Amazon Publisher Services ad SDK, which no registry serves: registration and
// its settings are accepted and change nothing.
package com.amazon.device.ads

import android.content.Context

class AdRegistration private constructor() {
    companion object {
        private val instance = AdRegistration()

        @JvmStatic
        fun getInstance(appKey: String, context: Context): AdRegistration = instance

        @JvmStatic
        fun useGeoLocation(enabled: Boolean) {
        }

        @JvmStatic
        fun setMRAIDSupportedVersions(versions: Array<String>) {
        }

        @JvmStatic
        fun setMRAIDPolicy(policy: MRAIDPolicy) {
        }
    }
}
