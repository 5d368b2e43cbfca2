/*
 * Helpers for loading images into Fresco SimpleDraweeView views, plus small bitmap, file and
 * caption tasks. Every setImage variant ends in the Uri overload, which builds the Fresco request
 * and controller. The resource-id and ImageStub overloads first turn their input into a Uri. When
 * the view has not been measured yet, they wait for a pre-draw pass so that its width and height
 * are known before deciding whether to resize. The other functions stand alone and share no state.
 */
package com.torneren.android.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import android.view.WindowManager

import androidx.appcompat.content.res.AppCompatResources

import com.appboy.support.AppboyImageUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

import timber.log.Timber

object ImageUtils {

    /**
     * Returns null for null input. Otherwise, if the trimmed lowercase URL contains "transient",
     * it drops everything from the first '?' of the original string and asks for at most 400×400,
     * so "img/Transient/a.jpg?q=1" becomes "img/Transient/a.jpg?maxh=400&maxw=400". Other URLs
     * come back unchanged and untrimmed.
     */
    fun transformTransientImageURL(urlString: String?): String? {
        if (urlString == null) {
            return null
        }

        val trimmedUrl = urlString.trim().toLowerCase(Locale.US)

        if (trimmedUrl.contains("transient")) {
            val imageUrlParts = urlString.split(Regex("""\?"""))
            return imageUrlParts[0] + "?maxh=" + 400 + "&maxw=" + 400
        }

        return urlString
    }

    /**
     * Builds a progressive Fresco request for the Uri and swaps it into the view. It resizes only
     * when asked and when the view already has a positive size, so an unmeasured view gets the
     * full-size image.
     */
    @JvmStatic
    fun setImage(drawee: SimpleDraweeView, uri: Uri, shouldTryResize: Boolean) {
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
            .setProgressiveRenderingEnabled(true)

        val dynamicImagesManager = Application.dynamicImagesManager!!
        // Dynamic resources are registered with the manager before loading;
        // Application.dynamicImagesManager must be set first, or the !! throws.
        if (dynamicImagesManager.isDynamicResource(uri.toString())) {
            dynamicImagesManager.startUsingResource(uri.toString())
            // Dynamic images skip the disk cache.
            imageRequest.disableDiskCache()
        }

        if (shouldTryResize) {
            // Resize the image to the measured size of the view
            val width = drawee.width
            val height = drawee.height

            // Only set the resize options if we have a width and height
            if (width > 0 && height > 0) {
                imageRequest.setResizeOptions(ResizeOptions(width, height))
            }
        }

        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest.build())
            .setAutoPlayAnimations(true)
            .setOldController(drawee.controller)
            .build()

        drawee.controller = controller
        drawee.hierarchy.apply { setFadeDuration(150) }
    }

    /**
     * Wraps a resource id in a "res" scheme Uri with the id as its decimal path, so local
     * resources take the same Fresco path as remote images.
     */
    fun getResourceUri(resId: Int): Uri {
        return Uri.Builder()
            .scheme("res")
            .path(Integer.toString(resId))
            .build()
    }

    fun setImage(drawee: SimpleDraweeView, resourceId: Int, shouldTryResize: Boolean) {
        val uri = getResourceUri(resourceId)

        // Resizing needs the view's size, so wait until the view has been measured
        if (shouldTryResize && (drawee.width <= 0 || drawee.height <= 0) && drawee.viewTreeObserver.isAlive) {
            // The listener removes itself on the first pre-draw, so the load runs once, and
            // returning true lets that frame draw. If the observer is no longer alive, the image
            // loads at once without waiting.
            drawee.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (drawee.viewTreeObserver.isAlive) {
                            drawee.viewTreeObserver.removeOnPreDrawListener(this)
                        }

                        setImage(drawee, uri, shouldTryResize)
                        return true
                    }
                })
        } else {
            setImage(drawee, uri, shouldTryResize)
        }
    }

    @JvmOverloads
    @JvmStatic
    fun setImage(drawee: SimpleDraweeView, imageStub: ImageStub?, transformTransient: Boolean = false) {
        if (imageStub == null) {
            val uri = Uri.parse("")
            setImage(drawee, uri, false)
        } else {
            var url: String? = imageStub.url

            if (transformTransient) {
                url = ImageUtils.transformTransientImageURL(url)
            }

            val uri = Uri.parse(url ?: "")

            val width = imageStub.w
            val height = imageStub.h

            if (width > 0 && height > 0) {
                // Resizing needs the view's size, so wait until the view has been measured
                if ((drawee.width <= 0 || drawee.height <= 0) && drawee.viewTreeObserver.isAlive) {
                    drawee.viewTreeObserver.addOnPreDrawListener(
                        object : ViewTreeObserver.OnPreDrawListener {
                            override fun onPreDraw(): Boolean {
                                if (drawee.viewTreeObserver.isAlive) {
                                    drawee.viewTreeObserver.removeOnPreDrawListener(this)
                                }

                                // This runs after measurement, so the image-to-view comparison
                                // sees the real view size.
                                val shouldTryResize = isImageTooBigForView(drawee, width, height)
                                setImage(drawee, uri, shouldTryResize)

                                return true
                            }
                        })
                } else {
                    val shouldTryResize = isImageTooBigForView(drawee, width, height)
                    setImage(drawee, uri, shouldTryResize)
                }
            } else {
                setImage(drawee, uri, false)
            }
        }
    }

    /**
     * Asks for a resize only when the image area is at least twice the view area. For a 100×100
     * view (area 10000), a 150×150 image (22500 ≥ 20000) gives true and a 120×120 image (14400)
     * gives false. A view of zero size gives true for any image.
     */
    private fun isImageTooBigForView(drawee: SimpleDraweeView, imageWidth: Int, imageHeight: Int): Boolean {
        val viewArea = drawee.width * drawee.height
        val imageArea = imageWidth * imageHeight

        return imageArea >= viewArea * 2f
    }

    /**
     * Creates an empty file in the public Pictures directory, named from filename plus a
     * second-resolution timestamp. createTempFile adds random characters before the extension, so
     * calls within the same second still get distinct files. On any exception it logs both inputs
     * and returns null.
     */
    fun createTempImageFile(filename: String, extension: String): File? {
        return try {
            // Create an image file name
            val timeStamp = SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US).format(Date())
            val imageFileName = filename + timeStamp

            @Suppress("DEPRECATION")
            val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            storageDir.mkdirs()

            File.createTempFile(
                imageFileName, /* prefix */
                extension, /* suffix */
                storageDir /* directory */
            )
        } catch (e: Exception) {
            Timber.tag(LOG_TAG)
            Timber.i("filename: $filename")
            Timber.tag(LOG_TAG)
            Timber.i("extension: $extension")
            Timber.tag(LOG_TAG)
            Timber.e(e, "createTempImageFile")
            null
        }
    }

    /**
     * Renders a drawable resource, such as a vector, onto a new ARGB_8888 bitmap at its intrinsic
     * size, with bounds set to the whole canvas so the drawable fills it.
     */
    fun vectorToBitmap(ctx: Context, resVector: Int): Bitmap {
        val drawable = AppCompatResources.getDrawable(ctx, resVector)
        val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Only landscape bitmaps are rescaled. Portrait and square ones, and any bitmap whose scaling
     * throws, come back as the same instance.
     */
    fun resizeBitmapToFitNotification(context: Context, originalBitmap: Bitmap): Bitmap {
        var bitmap = originalBitmap

        if (bitmap.width > bitmap.height) {
            try {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)

                // Landscape images are scaled to a height of 192dp.
                val maxHeight = AppboyImageUtils.getPixelsFromDensityAndDp(displayMetrics
                    .densityDpi, 192)

                // The width is twice the height.
                var maxWidth = maxHeight * 2

                // Cap the maxWidth to the pixel width of the screen.
                if (maxWidth > displayMetrics.widthPixels) {
                    maxWidth = displayMetrics.widthPixels
                }

                // Scales to exactly maxWidth×maxHeight, ignoring the source aspect ratio. If 192dp
                // comes to 576 px, the width starts at 1152 and on a 1080-pixel-wide screen is
                // capped to 1080, giving 1080×576.
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true)
            } catch (e: Exception) {
                Timber.tag(LOG_TAG)
                Timber.e(e, "resizeBitmapToFitNotification")
            }
        }

        return bitmap
    }

    /**
     * Does a case-insensitive search for opening heading tags h1 to h6 written without attributes,
     * so "<H2>" matches but "<h2 class=x>" does not.
     */
    fun doesCaptionHaveHTags(caption: String): Boolean {
        val allHTags = arrayOf("<h1>", "<h2>", "<h3>", "<h4>", "<h5>", "<h6>")
        val tags = allHTags.filter { caption.contains(it, ignoreCase = true) }

        return tags.isNotEmpty()
    }
}
