package com.torneren.android.app.customview.sizechangedlistener

/**
 * A layout that reports its new width and height, in pixels, whenever its size changes.
 */
interface SizeChangeListenerLayout {
    /**
     * Null stops the reports; a new block replaces the previous one.
     */
    fun setSizeChangeCallback(block: ((w: Int, h: Int) -> Unit)?)
}
