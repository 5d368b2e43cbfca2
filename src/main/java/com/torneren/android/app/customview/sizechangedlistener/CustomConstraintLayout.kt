/*
 * A ConstraintLayout that passes each size change to one optional callback set through
 * SizeChangeListenerLayout, giving it only the new width and height.
 */
package com.torneren.android.app.customview.sizechangedlistener

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class CustomConstraintLayout @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), SizeChangeListenerLayout {

    private var sizeChangedCallback: ((w: Int, h: Int) -> Unit)? = null

    /**
     * A new block replaces the old one; null detaches it.
     */
    override fun setSizeChangeCallback(block: ((w: Int, h: Int) -> Unit)?) {
        sizeChangedCallback = block
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The old size is dropped, and with no callback the change is ignored.
        sizeChangedCallback?.invoke(w, h)
    }

}
