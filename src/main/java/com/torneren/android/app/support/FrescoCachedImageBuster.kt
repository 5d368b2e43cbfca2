package com.torneren.android.app.support

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco

/**
 * Removes an image from Fresco's memory and disk caches, so the next load fetches it again.
 */
class FrescoCachedImageBuster {
    fun bust(uri: String) {
        Fresco.getImagePipeline().evictFromCache(Uri.parse(uri))
    }
}
