// Stand-in for the Amazon Publisher Services ad SDK's MRAID policy setting, which no registry
// serves.
package com.amazon.device.ads

enum class MRAIDPolicy {
    CUSTOM
}
