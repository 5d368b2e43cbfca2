// Stand-in for the Amazon Publisher Services ad SDK's bid request, which no registry serves: no
// bid ever comes back, so every load reports a failure to its callback.
package com.amazon.device.ads

class DTBAdRequest {
    fun setSizes(vararg sizes: DTBAdSize) {
    }

    fun loadAd(callback: DTBAdCallback) {
        callback.onFailure(AdError("no bid: the Amazon ad SDK is not part of this build"))
    }
}
