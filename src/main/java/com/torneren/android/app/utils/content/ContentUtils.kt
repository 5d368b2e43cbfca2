/*
 * Pulls a DetailContent or a Video out of content, either from the value itself or from an
 * Article's top_media. Any other type or media gives null.
 */
package com.torneren.android.app.utils.content

import com.elnefen.magnumapi.network.model.content.Article
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.elnefen.magnumapi.network.model.content.Video

fun Content.extractDetailContent(): DetailContent? =
    when (this) {
        is DetailContent -> this
        is Article -> this.top_media?.let {
            when (it) {
                is DetailContent -> it.apply {
                    // apply changes the top media object in place, copying the article's
                    // top_media_metadata onto its meta before returning it.
                    meta = this@extractDetailContent.top_media_metadata
                }
                else -> null
            }
        }
        else -> null
    }

fun DetailContent.findVideoInDetailContent(): Video? =
    when (this) {
        is Video -> this
        is Article -> this.top_media?.let {
            when (it) {
                is Video -> it
                else -> null
            }
        }
        else -> null
    }
