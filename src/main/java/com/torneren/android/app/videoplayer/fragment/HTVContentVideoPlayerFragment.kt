package com.torneren.android.app.videoplayer.fragment

import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.mapContents
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.videoplayer.DetailContentMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Handles the playing of DetailContent contents, loaded by id or passed in directly.
 */
abstract class HTVContentVideoPlayerFragment : HTVBaseVideoPlayerFragment() {

    protected open fun onDetailContentFetchedAndAboutToPlay(content: DetailContent) {
        //No-op
    }

    private val playlistExtractor: DetailContentMapper by lazy { DetailContentMapper() }

    fun loadContent(coid: Int, bookmark: Long? = null) {
        // The spinner is shown before the fetch starts.
        playerUI.toggleLoadingSpinner(true)

        launch {
            val networkResult = Api.getInstance()
                // Get the content from API
                .getContentFromCacheOrPut(coid)
                // Keep only DetailContent
                .mapContents { it as? DetailContent }

            // Lets a cancelled job stop here instead of touching the UI.
            yield()

            // Do the loading in the main thread
            withContext(Dispatchers.Main) {
                // Handle the loading
                when (networkResult) {
                    is Success -> loadContent(
                        data = networkResult.data!!,
                        bookmark = bookmark
                    )
                    is Failure -> playerUI.toggleErrorContainer(true)
                }
            }
        }
    }

    fun loadContent(data: DetailContent, bookmark: Long? = null) {
        data.let {
            // The view width is null if the view has not been created yet.
            val newPlaylist = playlistExtractor.map(it, view?.width)
            // Content that maps to no playable items shows the error state.
            if (newPlaylist.items.isEmpty()) {
                playerUI.toggleErrorContainer(true)
            } else {
                playerUI.toggleErrorContainer(false)

                // Pass along the detailContent if the parent needs to be notified
                onDetailContentFetchedAndAboutToPlay(it)

                // The bookmark, in milliseconds, applies only to the first item.
                bookmark?.let { bookmark -> newPlaylist.items.first().startAtTimeMs = bookmark }

                loadMedia(newPlaylist)
            }
        }
    }
}
