/*
 * Reads a Gallery from the launch intent and sets the appbar title and the share icon from it.
 * Then it inflates one row per Image into a vertical container, each using the crop best suited to
 * the display width. The gallery is kept in a field so onShareClicked can use it later. A missing
 * extra, or one of another type, is logged and closes the screen before any view is filled.
 */
package com.torneren.android.app.gallery

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.elnefen.magnumapi.network.model.content.Gallery
import com.elnefen.magnumapi.network.model.content.Image
import com.facebook.drawee.view.SimpleDraweeView
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVContentAppbarActivity
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.content.getBestCrop
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.inflate
import timber.log.Timber

/**
 * The images of the gallery passed as "serializableGallery", each with its caption and credit.
 */
class BrowseGalleryActivity : HTVContentAppbarActivity() {

    /**
     * Null until onCreate has a gallery; onShareClicked does nothing while it is null.
     */
    private var gallery: Gallery? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_gallery)

        // The safe cast gives null both when the extra is absent and when it is not a Gallery, and
        // both cases take the branch below.
        val gallery = intent.getSerializableExtra(AppConstants.BUNDLE_ARG_SERIALIZABLE_GALLERY) as? Gallery
        if (gallery == null) {
            Timber.tag(LOG_TAG).e("Missing gallery")
            finish()
            // finish() does not end onCreate, so without this return the code below would run with
            // no gallery.
            return
        }
        this.gallery = gallery
        // Inherited state, set before the screen-view analytics call that ends onCreate.
        meta = gallery.meta
        dataType = gallery.type?.name

        // The headline wins; the title is used only when the headline is null, and empty text when
        // both are null.
        setAppbarTitle(gallery.headline ?: gallery.title.orEmpty())
        setAppbarShareIconVisibility(!gallery.share_url.isNullOrBlank())

        // Display width in pixels, computed once and passed to getBestCrop for every image.
        val width = ViewUtils.getDisplayDimensions(this).width
        val container = findViewById<LinearLayout>(R.id.galleryImagesContainer)
        // A null image list adds no rows, and filterIsInstance drops any element that is not an
        // Image, nulls included.
        gallery.images.orEmpty().filterIsInstance<Image>().forEach { image ->
            val row = container.inflate(R.layout.row_gallery_image)
            ImageUtils.setImage(row.findViewById<SimpleDraweeView>(R.id.galleryImage), image.getBestCrop(width))
            // The title is used only when the caption is null, not when it is blank.
            row.findViewById<TextView>(R.id.galleryCaptionTV).text = image.caption ?: image.title
            row.findViewById<TextView>(R.id.galleryCreditTV).text = image.copyright
            container.addView(row)
        }
        sendScreenViewAnalytics(gallery.coid.toString())
    }

    override fun onShareClicked() {
        gallery?.let {
            ViewUtils.shareOnClick(this, it.headline ?: it.title, it.share_url, AppConstants.ACTION_SHARE_DETAIL,
                    it.type?.name, it.coid, it.meta)
        }
    }
}
