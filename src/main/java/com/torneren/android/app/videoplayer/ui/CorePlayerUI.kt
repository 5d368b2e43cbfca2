package com.torneren.android.app.videoplayer.ui

/**
 * The player UI of the core player fragment: a PlayerUI that also shows the fullscreen buttons.
 */
interface CorePlayerUI : PlayerUI {
    /**
     * stateEnterFullscreen picks the enter button (true) or the exit button (false).
     */
    fun showFullScreenButton(show: Boolean, stateEnterFullscreen: Boolean)
}
