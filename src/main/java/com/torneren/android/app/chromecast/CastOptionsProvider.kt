/*
 * Only the receiver application id is set; every other CastOptions value keeps the builder's
 * default.
 */
package com.torneren.android.app.chromecast

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * The options CastContext.getSharedInstance needs (named in the manifest's
 * com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME meta-data): the default media
 * receiver.
 */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .build()
    }

    /**
     * Null adds no session providers beyond the cast framework's own.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
