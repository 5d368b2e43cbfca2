package com.torneren.android.app.feed.views.extendedcarousel

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselUnit
import com.torneren.android.app.R
import com.torneren.android.app.customview.HeightWrappingViewPager
import com.torneren.android.app.feed.FeedListAdapter
import com.torneren.android.app.feed.views.FeedTabbedUnitViewHolder
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.viewholder.feed.weather.extendedcarousel.extended.ExtendedTabView
import com.torneren.android.app.viewholder.feed.weather.extendedcarousel.text.TextTabView

/**
 * The view holder for the tabbed carousel for the weather extended units.
 *
 * @see [ExtendedTabView]
 *
 * @param feedAdapter   the feed list adapter that contains the view, used to scroll back to the unit
 */
class WeatherExtendedCarouselViewHolder(
    view: View,
    private val feedAdapter: FeedListAdapter
) : FeedTabbedUnitViewHolder(view) {
    override val tabHost: TabLayout = itemView.findViewById(R.id.tabLayout)
    /**
     * The pager is looked up as a HeightWrappingViewPager but exposed only as a ViewPager.
     */
    override val viewPager: ViewPager = itemView.findViewById<HeightWrappingViewPager>(R.id.tabPager)

    override fun getTabTitleViewPairs(feedUnit: FeedUnit): List<Pair<String, ViewGroup>> {
        // This throws ClassCastException for any other unit type. On success it smart-casts
        // feedUnit for the rest of the method.
        feedUnit as WeatherExtendedCarouselUnit
        val textTitle = itemView.resources.getString(R.string.weather_extended_carousel_tab_text)
        val textTab = getTextTabView(itemView.context, feedUnit)
        // List order is tab order, so Extended comes first and Text second.
        return listOf(
            itemView.resources.getString(R.string.weather_extended_carousel_tab_extended) to getExtendedTabView(itemView.context, feedUnit),
            textTitle to textTab
        )
    }

    /**
     * Create and return the view that displays the Extended Tab for the Carousel
     *
     * @param context       the context used to create the view
     * @param carouselUnit  the [WeatherExtendedCarouselUnit] whose items the tab shows
     */
    private fun getExtendedTabView(context: Context, carouselUnit: WeatherExtendedCarouselUnit): ViewGroup =
        ExtendedTabView(context).apply {
            this.setItems(carouselUnit.extendedTab)
        }

    /**
     * Create and return the view that displays the Text Tab for the Carousel
     *
     * @param context       the context used to create the view
     * @param carouselUnit  the [WeatherExtendedCarouselUnit] whose items the tab shows
     */
    private fun getTextTabView(context: Context, carouselUnit: WeatherExtendedCarouselUnit): ViewGroup =
        TextTabView(context).apply {
            this.setItems(carouselUnit.textTab)
            this.setOnToggleExpanded { expanded ->
                if (!expanded) {
                    // Collapsing the text tab scrolls the feed back to this unit, matched by
                    // equality with carouselUnit. Expanding does not scroll. The listener holds
                    // carouselUnit, so it targets the unit the tab was built from.
                    feedAdapter.scrollToUnit { it == carouselUnit }
                }
            }
        }

    /**
     * The inflated layout must contain tabLayout and tabPager. Otherwise the non-null properties
     * above fail with a NullPointerException while the holder is being constructed.
     */
    companion object {
        /**
         * Creates a view holder instance for the [WeatherExtendedCarouselViewHolder]
         *
         * @param parent        the ViewGroup that will contain the view
         * @param feedAdapter   the feed list adapter that contains the view, used to scroll back to the unit
         * @return the generated view holder
         *
         * @see [ExtendedTabView]
         */
        @JvmStatic
        fun create(parent: ViewGroup, feedAdapter: FeedListAdapter): WeatherExtendedCarouselViewHolder =
            WeatherExtendedCarouselViewHolder(parent.inflate(R.layout.feed_tab_layout), feedAdapter)
    }
}
