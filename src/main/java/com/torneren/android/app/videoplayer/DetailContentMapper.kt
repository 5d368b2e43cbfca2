package com.torneren.android.app.videoplayer

import com.elnefen.magnumapi.network.model.content.Article
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.elnefen.magnumapi.network.model.content.LiveVideo
import com.elnefen.magnumapi.network.model.content.Video
import com.torneren.android.app.utils.content.getBestVideoCropForWidth
import com.torneren.android.app.utils.content.getPrerollTag

/**
 * Maps a [DetailContent] object to a platform independent [Playlist] object
 */
class DetailContentMapper {
    /**
     * Maps a [DetailContent] object to a [Playlist] object
     *
     * @param data The content that will be mapped
     * @param viewWidth The width of the view to be used in selecting a flavor of the video.
     * (Only used for Videos without a playlist)
     *
     * @return A [Playlist] if the DetailContent object has an associated video. Else, an empty Playlist
     */
    fun map(data: DetailContent, viewWidth: Int? = null) : Playlist {
        // An Article is replaced by its top media when that is itself DetailContent.
        val detailContent = data.extractDetailContent()

        // Never returns null. Unsupported content, or content without a playable source, gives an
        // empty Playlist with no ad tag.
        return when(detailContent) {
            is Video -> detailContent.makeFromVideo(viewWidth)
            is LiveVideo -> detailContent.makeFromLiveVideo()
            else -> null
        } ?: Playlist(emptyList(), null)
    }

    /**
     * Helper function for extracting the DetailContent object
     * An Article whose top media is a DetailContent is replaced by that top media
     */
    private fun DetailContent.extractDetailContent() : DetailContent {
        var detailContent: DetailContent = this
        // Only the content passed in is marked not embedded. An unwrapped top media keeps its own
        // flag.
        detailContent.embedded = false

        if (detailContent is Article) {
            (detailContent as? Article)?.let {
                if (it.top_media is DetailContent) {
                    detailContent = it.top_media
                    // The top media takes the article's metadata, so the preroll tag comes from
                    // the article.
                    detailContent.meta = it.top_media_metadata
                }
            }
        }

        return detailContent
    }

    private fun Video.makeFromVideo(viewWidth: Int?): Playlist? {
        // When a video has both a playlist and flavors, the playlist wins.
        return if(playlist == null) makeFromVideoFlavors(viewWidth) else makeFromVideoPlaylist()
    }

    private fun Video.makeFromVideoPlaylist() : Playlist? {
        val videoSource = playlist ?: return null //if the playlist is null, we don't have a video to play

        // Entries without a url are dropped, so the result may be an empty list.
        val playlistItems = videoSource
                .asSequence()
                .filter{ it.url != null}
                .map {
            PlaylistItem(it.title ?: "", null, it.url!!, false, sourceContent = this)
        }.toList()

        // No ad tag when show_ads is false or meta is null.
        val adTagUrl = meta?.getPrerollTag()
                .takeIf { this.show_ads }

        return Playlist(playlistItems, adTagUrl)
    }

    private fun Video.makeFromVideoFlavors(viewWidth: Int?) : Playlist? {
        val videoFlavor = if (flavors != null) {
            // A null viewWidth is passed as 0.
            flavors!!.getBestVideoCropForWidth(viewWidth ?: 0)
        } else {
            null
        }

        // Without a usable flavor there is no video to play
        val videoSource = videoFlavor?.url ?: return null

        val adTagUrl = meta?.getPrerollTag()
                .takeIf { this.show_ads }

        // Title falls back to the parent's title, then to an empty string.
        val playlistItems = listOf(
                PlaylistItem(title ?: parent?.title ?: "",
                        dek, videoSource, false,
                        pub_date,
                        coid, sourceContent = this)
        )

        return Playlist(playlistItems, adTagUrl)
    }

    private fun LiveVideo.makeFromLiveVideo() : Playlist? {
        // A null stream makes the whole function return null, which map turns into an empty
        // Playlist. Live items carry no pub date.
        val livePlaylist = listOf(
                PlaylistItem(title ?: "",
                        dek, stream ?: return null, true, null, coid, sourceContent = this)
        )

        val adTagUrl = meta?.getPrerollTag()
                .takeIf { this.show_ads }

        return Playlist(livePlaylist, adTagUrl)
    }
}
