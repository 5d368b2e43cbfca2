// Stand-in for the Amazon Publisher Services ad SDK's bid response, which no registry serves: the
// stand-in request never makes one.
package com.amazon.device.ads

class DTBAdResponse internal constructor(val defaultVideoAdsRequestCustomParams: Map<String, String>)
