package com.torneren.android.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/**
 * A ListView that, once [isExpanded], is as tall as all its rows, for lists placed inside another
 * scrolling view.
 */
class ExpandableHeightListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr) {

    var isExpanded = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isExpanded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val expandedHeightSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandedHeightSpec)
        layoutParams?.height = measuredHeight
    }
}
