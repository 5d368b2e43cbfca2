package com.torneren.android.app.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A divider drawable between the items of a list laid out in the given orientation
 * (RecyclerView.HORIZONTAL or VERTICAL).
 */
class SimpleDividerItemDecoration(context: Context, orientation: Int, dividerDrawableRes: Int) :
    DividerItemDecoration(context, orientation) {

    init {
        ContextCompat.getDrawable(context, dividerDrawableRes)?.let { setDrawable(it) }
    }
}
