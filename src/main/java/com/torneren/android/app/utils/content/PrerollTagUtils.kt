package com.torneren.android.app.utils.content

import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.application.Application

/**
 * Whether the restricted data processing (rdp) variants of the preroll tags apply: the app config
 * asks for the CCPA consent check and the user has opted out of sale.
 */
private fun useRdpPrerollTags(): Boolean {
    val ccpaRepository = Application.INSTANCE.ccpaRepository
    return ccpaRepository.shouldCheckConsentStatusInCF() && ccpaRepository.hasUserOptedOutOfSale()
}

/**
 * The preroll ad tag of live and on-demand video.
 */
fun Meta.getPrerollTag(): String? = if (useRdpPrerollTags()) preroll_tag_rdp else preroll_tagV2

/**
 * The preroll ad tag of on-demand (VOD) video.
 */
fun Meta.getPrerollVodTag(): String? = if (useRdpPrerollTags()) preroll_vod_rdp else preroll_vod
