/*
 * Makes a ViewPager whose height wraps the current page when the parent gives an UNSPECIFIED or
 * AT_MOST height. The current page is found by a tag equal to its position, so the pages must be
 * tagged that way. Selecting a page requests a new layout so the height is measured again for that
 * page.
 */
package com.torneren.android.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * No parameter has a default value, so only the (Context, AttributeSet?) constructor exists.
 */
class HeightWrappingViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :  ViewPager(context, attrs) {

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                requestLayout()
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, hMeasureSpec: Int) {
        var heightMeasureSpec = hMeasureSpec
        val mode = MeasureSpec.getMode(hMeasureSpec)
        // Wrap the pager's height to the height of the current page
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // This first pass lets ViewPager create and attach its page views, so findViewWithTag
            // below can find the current one.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Without a tagged current page (no adapter, no pages) the given spec is kept.
            val view = findViewWithTag<View>(currentItem)
            if (view != null) {
                // Measuring with an UNSPECIFIED height gives the page's natural height. For
                // example, a 480px page under AT_MOST 1000 makes the pager EXACTLY 480.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                val h = view.measuredHeight
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            }
        }
        // With an EXACTLY spec from the parent, the parent's height is kept unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
