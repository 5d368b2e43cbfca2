/*
 * Supplies alert pages to a ViewPager, creating a fresh AlertCarouselFragment per position with
 * its index and the list size. updateAlerts replaces the whole list under a lock and notifies the
 * pager. Because getItemPosition always returns POSITION_NONE, every existing page is discarded
 * and rebuilt, so counters show new totals.
 */
package com.torneren.android.app.customview.appbar.carousel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elnefen.magnumapi.network.model.content.NewsAlert

class AlertsPagerAdapter(inFragmentManager: FragmentManager) : FragmentStatePagerAdapter(inFragmentManager) {

    private var alerts = ArrayList<NewsAlert>()

    override fun getItem(position: Int): Fragment = AlertCarouselFragment.create(position, alerts[position], alerts.size)

    override fun getCount() = alerts.size

    fun updateAlerts(inAlerts: Array<out NewsAlert>) {
        synchronized(this) {
            alerts.clear()
            alerts.addAll(inAlerts)
            notifyDataSetChanged()
        }
    }

    override fun getItemPosition(obj: Any) = POSITION_NONE
}
