/*
 * Extensions that shorten view code: inflating into a parent, switching between visible and gone,
 * and listing a group's children.
 */
package com.torneren.android.app.utils.kotlinextensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

/** Shows the view, or removes it from the layout. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

val View.visible: Boolean
    get() = visibility == View.VISIBLE

/**
 * A new list built on each read, so it does not follow later changes.
 */
val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }
