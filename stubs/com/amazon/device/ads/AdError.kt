// Stand-in for the Amazon Publisher Services ad SDK's load error, which no registry serves.
package com.amazon.device.ads

class AdError(val message: String)
