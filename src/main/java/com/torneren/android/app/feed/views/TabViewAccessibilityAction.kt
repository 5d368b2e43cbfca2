/*
 * For a given tab, passes a new TabNodeInfoAction to setAccessibilityNodeInfo on the tab's view.
 * It fits any place that takes an (Int, Tab) function.
 */
package com.torneren.android.app.feed.views

import com.google.android.material.tabs.TabLayout
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityNodeInfo

internal object TabViewAccessibilityAction : (Int, TabLayout.Tab) -> Unit {
  override fun invoke(index: Int, tab: TabLayout.Tab) {
    tab.view.setAccessibilityNodeInfo(TabNodeInfoAction(tab))
  }
}
