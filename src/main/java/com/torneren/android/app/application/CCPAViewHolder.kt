package com.torneren.android.app.application

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.torneren.android.app.R
import com.torneren.android.app.activity.HtvWebViewActivity
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate

import kotlinx.android.extensions.LayoutContainer

/**
 * The CCPA ("do not sell my info") link HTVActivity lays over its screens: the config's link text,
 * opening the config's CCPA page.
 */
class CCPAViewHolder private constructor(override val containerView: View?) : LayoutContainer {

    fun setup() {
        val view = containerView ?: return
        val config = Application.INSTANCE.appConfig
        view.findViewById<TextView>(R.id.ccpaLinkText).text = config?.ccpa_linktext
        view.setOnClickListener {
            Navigator.startWebViewActivity(it.context, config?.ccpa_linktext, HtvWebViewActivity.Type.URL,
                config?.ccpa_appurldroid ?: config?.ccpa_appurl)
        }
    }

    companion object {
        /**
         * Inflates the link for [root] without adding it; null when the config has no CCPA page.
         */
        fun create(root: ViewGroup): CCPAViewHolder? {
            val config = Application.INSTANCE.appConfig
            if ((config?.ccpa_appurldroid ?: config?.ccpa_appurl).isNullOrBlank()) {
                return null
            }
            return CCPAViewHolder(root.inflate(R.layout.view_ccpa_link))
        }
    }
}
