/*
 * Kotlin extension wrappers on SimpleDraweeView that forward a Uri, resource id or ImageStub, with
 * its flag defaulting to false, to ImageUtils.setImage.
 */
package com.torneren.android.app.utils.kotlinextensions

import android.net.Uri

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.torneren.android.app.utils.ImageUtils

fun SimpleDraweeView.setImage(uri: Uri, shouldTryResize: Boolean = false) {
    ImageUtils.setImage(this, uri, shouldTryResize)
}

fun SimpleDraweeView.setImage(resourceId: Int, shouldTryResize: Boolean = false) {
    ImageUtils.setImage(this, resourceId, shouldTryResize)
}

fun SimpleDraweeView.setImage(imageStub: ImageStub, transformTransientUrl: Boolean = false) {
    ImageUtils.setImage(this, imageStub, transformTransientUrl)
}
