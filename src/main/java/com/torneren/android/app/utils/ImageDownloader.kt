/*
 * Downloads an image URL over HttpURLConnection and decodes the response stream into a Bitmap,
 * returning null when the download or decode fails.
 */
package com.torneren.android.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

class ImageDownloader {
    /**
     * Connection, read or decode errors are logged with the URL and give null. The stream is
     * closed by use, and the connection is disconnected in finally even on failure.
     */
    suspend fun getAsBitmap(imageUrl: String): Bitmap?{
        var bitmap: Bitmap? = null
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = URL(imageUrl).openConnection() as HttpURLConnection
            urlConnection.doInput = true
            urlConnection.connect()
            urlConnection.inputStream.use {
                bitmap = BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).e(e, "Image url: $imageUrl")
        } finally {
            urlConnection?.disconnect()
        }
        return bitmap
    }
}
