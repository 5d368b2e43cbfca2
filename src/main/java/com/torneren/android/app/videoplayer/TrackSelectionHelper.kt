/*
 * Finds and toggles a caption (text) track through a DefaultTrackSelector, using the player only
 * to learn each renderer's type. getEnglishCaptions walks the selector's current mapped track info
 * to pick an English track, or else the first handled text track, and isCaptionsEnabled and
 * setClosedCaptionsTrack both build on it. Every change copies the selector's parameters into a
 * builder, edits it and sets it back. Results depend on tracks having been mapped, which has not
 * happened before the first selection.
 */
package com.torneren.android.app.videoplayer

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride

/**
 * Helper for closed caption track selection.
 */
class TrackSelectionHelper(private val selector: DefaultTrackSelector) {

    /** Gets the index of the first renderer of the given [type], or [C.INDEX_UNSET] if there is none. */
    private fun getRendererIndexByType(player: SimpleExoPlayer?, type: Int): Int {
        // This is null until the selector has mapped tracks, and then the loop is skipped and
        // INDEX_UNSET returned.
        val trackInfo = selector.currentMappedTrackInfo

        if (player != null && trackInfo != null) {
            val rendererCount = trackInfo.rendererCount

            for (i in 0 until rendererCount) {
                // The first match wins. For example, renderers typed video, audio, text give 2 for
                // TRACK_TYPE_TEXT.
                if (type == player.getRendererType(i)) return i
            }
        }

        return C.INDEX_UNSET
    }

    private fun getTextRendererIndex(player: SimpleExoPlayer?) = getRendererIndexByType(player, C.TRACK_TYPE_TEXT)


    /**
     * Gets the English caption track for the provided [player], falling back to the first supported caption track.
     */
    fun getEnglishCaptions(player: SimpleExoPlayer): TrackInfo? {
        var englishCaptions: TrackInfo? = null
        val mappedTrackInfo = selector.currentMappedTrackInfo
        val rendererIndex = getTextRendererIndex(player)


        // The bound check keeps getTrackGroups from receiving a renderer index outside the mapped
        // info.
        if (rendererIndex != C.INDEX_UNSET && mappedTrackInfo != null && rendererIndex < mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

            for (groupIndex in 0 until trackGroups.length) {
                val trackGroup = trackGroups[groupIndex]

                for (trackIndex in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(trackIndex)
                    val trackSupport = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)

                    // Only tracks the renderer reports as FORMAT_HANDLED are candidates.
                    if (format != null && trackSupport == C.FORMAT_HANDLED) {
                        // This is a case-insensitive exact match, so "EN" matches but "en-US" or a
                        // null language does not.
                        if (format.language?.equals("en", true) == true) {
                            return TrackInfo(rendererIndex, groupIndex, trackIndex, format, trackGroups)
                        } else if (englishCaptions == null) {
                            // This holds the first handled non-English track as the fallback, and
                            // later ones are ignored.
                            englishCaptions = TrackInfo(rendererIndex, groupIndex, trackIndex, format, trackGroups)
                        }
                    }
                }
            }

        }

        return englishCaptions
    }

    /** Whether the text renderer is enabled and the caption track from [getEnglishCaptions] is selected. */
    fun isCaptionsEnabled(player: SimpleExoPlayer): Boolean {

        val rendererIndex = getTextRendererIndex(player)

        // A disabled renderer counts as off whatever override is set.
        if (selector.parameters.getRendererDisabled(rendererIndex))
            return false

        val englishCaption = getEnglishCaptions(player)

        if (englishCaption != null)
            // Checks only that an override exists for the renderer's track groups, not which track
            // it selects.
            return selector.parameters.hasSelectionOverride(rendererIndex, englishCaption.trackGroups)

        return false

    }

    /** Selects the provided caption track. If no [trackInfo] is available, it clears all
     * selection overrides of the text renderer.
     */
    @JvmOverloads
    fun setClosedCaptionsTrack(
        player: SimpleExoPlayer,
        trackInfo: TrackInfo? = getEnglishCaptions(player)
    ) {

        // Null, which is also the default when no caption track is found, clears overrides and
        // leaves the choice to the selector.
        if (trackInfo == null) {

            val rendererIndex = getTextRendererIndex(player)

            withParams(selector) { clearSelectionOverrides(rendererIndex) }

        } else {

            // The override picks a track by group and track index within that renderer's track
            // groups.
            val selectionOverride = SelectionOverride(trackInfo.groupIndex, trackInfo.trackIndex)
            val parameters = selector.buildUponParameters()

            parameters.setSelectionOverride(
                trackInfo.rendererIndex,
                trackInfo.trackGroups,
                selectionOverride
            )

            selector.setParameters(parameters)


        }

    }

    /**
     * Enables or disables the text renderer.
     */

    fun setClosedCaptionsState(player: SimpleExoPlayer, enable: Boolean) {

        val rendererIndex = getTextRendererIndex(player)

        // Enabling only clears the disabled flag, while which track plays is set separately by
        // setClosedCaptionsTrack.
        withParams(selector) { setRendererDisabled(rendererIndex, !enable) }

    }

    /**
     * The builder starts from the current parameters, so other settings are kept, and nothing
     * applies until setParameters.
     */
    private fun withParams(trackSelector: DefaultTrackSelector, block: ParametersBuilder.() -> Unit) {
        val params = trackSelector.buildUponParameters()
        params.block()

        trackSelector.setParameters(params)
    }

    /**
     * Coordinates of one track in the mapped info, plus its format and the renderer's track
     * groups, which override calls take as a key.
     */
    class TrackInfo(
        var rendererIndex: Int,
        var groupIndex: Int,
        var trackIndex: Int,
        var format: Format,
        var trackGroups: TrackGroupArray) {

    }

}
