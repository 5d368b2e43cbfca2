/*
 * Rewrites a tab's accessibility node as a heading. The node is never marked selected; instead the
 * description is the tab text plus ", expanded" or ", collapsed" depending on selection.
 */
package com.torneren.android.app.feed.views

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.google.android.material.tabs.TabLayout

internal class TabNodeInfoAction(private val tab: TabLayout.Tab) : (AccessibilityNodeInfoCompat) -> Unit {

  override fun invoke(info: AccessibilityNodeInfoCompat) {
    info.isHeading = true
    info.isSelected = false
    info.contentDescription = tab.text.toString() + when (tab.isSelected) {
      true -> ", expanded"
      else -> ", collapsed"
    }
  }
}
