/*
 * A FrameLayout that reports every size change to one optional callback set through
 * SizeChangeListenerLayout, with only the new width and height.
 */
package com.torneren.android.app.customview.sizechangedlistener

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CustomFrameLayout @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), SizeChangeListenerLayout {

    private var sizeChangedCallback: ((w: Int, h: Int) -> Unit)? = null

    /**
     * Only one callback is kept; null removes it.
     */
    override fun setSizeChangeCallback(block: ((w: Int, h: Int) -> Unit)?) {
        sizeChangedCallback = block
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The previous size is discarded; no callback means nothing happens.
        sizeChangedCallback?.invoke(w, h)
    }

}
