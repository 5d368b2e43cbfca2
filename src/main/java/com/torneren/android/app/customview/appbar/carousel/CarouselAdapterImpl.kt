/*
 * Backs Carousel.Adapter with a ViewPager. The count is 0 while no pager adapter is set, and
 * assigning currentItem scrolls the pager.
 */
package com.torneren.android.app.customview.appbar.carousel

import androidx.viewpager.widget.ViewPager

class CarouselAdapterImpl(private val viewPager: ViewPager) : Carousel.Adapter {

    override val itemCount: Int
        get() = viewPager.adapter?.count ?: 0

    override var currentItem: Int
        get() = viewPager.currentItem
        set(value) {
            viewPager.currentItem = value
        }
}
