package com.torneren.android.app.utils.content

import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.application.AppConstants

/**
 * The screen name analytics report for this meta; "undefined" when there is none.
 */
fun getScreenNameFromMeta(meta: Meta?): String {
    return meta?.analytics_screenname.takeUnless { it.isNullOrBlank() } ?: AppConstants.ANALYTICS_VALUE_UNDEFINED
}
