package com.torneren.android.app.utils.content

import com.elnefen.magnumapi.network.model.content.Image
import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.elnefen.magnumapi.network.model.content.support.VideoFlavor

// narrowest crop at least targetWidth wide, otherwise the widest one available
fun <T> Collection<T>.getBestCropForTargetWidth(targetWidth: Int, getCropWidth: (T) -> Int): T? {
    // Widths 300, 600, 1200: target 500 picks 600; target 1500 falls back to 1200. An empty
    // collection gives null.
    return this.filter { getCropWidth(it) >= targetWidth }.minByOrNull { getCropWidth(it) } ?: this.maxByOrNull { getCropWidth(it) }
}

/**
 * A null image or null crops map gives null.
 */
fun Image?.getBestCrop(screenWidthPx: Int): ImageStub? =
    this?.crops?.values?.getBestCropForTargetWidth(screenWidthPx) { it.w }

/**
 * A null collection gives null.
 */
fun Collection<ImageStub>?.getBestCrop(screenWidthPx: Int): ImageStub? =
    this?.getBestCropForTargetWidth(screenWidthPx) { it.w }


// returns the m3u8 format if it exists, otherwise the lowest resolution video that is >= screenWidth, or the widest one if none is
fun Collection<VideoFlavor>.getBestVideoCropForWidth(screenWidth: Int): VideoFlavor? =
    this.find { it.type ==  VideoFlavor.FORMAT_M3U8 } ?: getBestCropForTargetWidth(screenWidth) { it.w }
