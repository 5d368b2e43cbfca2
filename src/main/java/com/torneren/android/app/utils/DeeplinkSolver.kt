/*
 * Declares the deep-link contract: recognizing link Uris, opening them from an HTVActivity with an
 * optional Intent, and handling menu items.
 */
package com.torneren.android.app.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elnefen.magnumapi.network.model.config.MenuItem
import com.torneren.android.app.application.HTVActivity

interface DeeplinkSolver {
    fun handleAppLink(activity: HTVActivity, url: Uri, passedIntent: Intent? = null)
    fun isDeeplink(url: Uri): Boolean
    fun handleMenuItem(ctx: Context, item: MenuItem): Boolean
}
