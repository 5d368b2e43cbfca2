/*
 * Adjusts how views look to accessibility services. setAccessibilityInfo marks a heading through
 * setAccessibilityNodeInfo, which installs a delegate. The other helpers search a view tree for
 * accessibility focus, move focus, or check whether accessibility is on.
 */
package com.torneren.android.app.utils.kotlinextensions

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

fun View.setAccessibilityInfo(heading: Boolean) {
    setAccessibilityNodeInfo {
        it.isHeading = heading
    }
}

fun View.setAccessibilityNodeInfo(block: (AccessibilityNodeInfoCompat) -> Unit) {
    // Replaces any delegate already on the view, so a second call drops the first block.
    ViewCompat.setAccessibilityDelegate(this, object: AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            // super fills in the default node info first, so block only overrides fields.
            super.onInitializeAccessibilityNodeInfo(host, info)
            block(info)
        }
    })
}

/**
 * Depth-first pre-order search: the view itself is checked before its children, and the first
 * focused descendant in child index order wins.
 */
fun View.findAccessibilityFocus(): View? {
    if (this.isAccessibilityFocused) return this

    if (this is ViewGroup) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            val focusedChild = child.findAccessibilityFocus()
            if (focusedChild != null) {
                return focusedChild
            }
        }
    }
    return null
}

@SuppressLint("RestrictedApi")
fun View.accessibilityFullFocus() {
    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    requestFocus()
}

fun Context.isAccessibilityEnabled(): Boolean {
    val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    return am.isEnabled
}
