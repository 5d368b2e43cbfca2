// Stand-in for the Amazon Publisher Services ad SDK's ad size, which no registry serves: it only
// holds what it is given.
package com.amazon.device.ads

import org.json.JSONObject

open class DTBAdSize(val width: Int, val height: Int, val slotUUID: String?) {
    var pubSettings: JSONObject? = null

    class DTBVideo(width: Int, height: Int, slotUUID: String?) : DTBAdSize(width, height, slotUUID)
}
