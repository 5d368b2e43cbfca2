package com.torneren.android.app.utils

import android.net.Uri
import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.content.support.BrandingStub

/**
 * Shows a story's sponsor branding: its logo when it has one, otherwise its text. Without
 * branding both views are hidden.
 */
fun displayBranding(branding: BrandingStub?, brandingText: TextView, brandingLogo: SimpleDraweeView) {
    val logo = branding?.logo
    val text = branding?.text
    if (!logo.isNullOrBlank()) {
        brandingLogo.visibility = View.VISIBLE
        brandingText.visibility = View.GONE
        ImageUtils.setImage(brandingLogo, Uri.parse(logo), false)
    } else if (!text.isNullOrBlank()) {
        brandingLogo.visibility = View.GONE
        brandingText.visibility = View.VISIBLE
        brandingText.text = text
    } else {
        brandingLogo.visibility = View.GONE
        brandingText.visibility = View.GONE
    }
}
