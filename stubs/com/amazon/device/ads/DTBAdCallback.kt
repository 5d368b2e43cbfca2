// Stand-in for the Amazon Publisher Services ad SDK's bid callback, which no registry serves.
package com.amazon.device.ads

interface DTBAdCallback {
    fun onSuccess(dtbAdResponse: DTBAdResponse)

    fun onFailure(adError: AdError)
}
