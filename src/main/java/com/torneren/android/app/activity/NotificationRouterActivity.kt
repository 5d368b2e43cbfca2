package com.torneren.android.app.activity

import android.net.Uri
import android.os.Bundle
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.Navigator

/**
 * Entry for deeplinks and push taps: hands the link (the intent data, else the push "deeplink"
 * extra, else content/<type>/<id> from the push extras) to the deeplink solver, or opens the main
 * feed when there is none, and closes itself.
 */
class NotificationRouterActivity : HTVActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val link = intent.data?.takeIf { it.toString().isNotBlank() }
                ?: intent.getStringExtra(AppConstants.PUSH_DEEPLINK)?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
                ?: pushContentLink()
        if (link != null) {
            app.deeplinkSolver.handleAppLink(this, link, intent)
        } else {
            Navigator.startMainActivity(this)
        }
        finish(false)
    }

    private fun pushContentLink(): Uri? {
        val id = intent.getStringExtra(AppConstants.PUSH_ID)?.takeIf { it.isNotBlank() } ?: return null
        val type = intent.getStringExtra(AppConstants.PUSH_TYPE)?.takeIf { it.isNotBlank() } ?: AppConstants.CONTENT_ARTICLE
        return Uri.Builder().scheme(LINK_SCHEME).authority(AppConstants.DEEPLINK_CONTENT_PATH_START)
                .appendPath(type).appendPath(id).build()
    }

    companion object {
        private const val LINK_SCHEME = "app"
    }
}
