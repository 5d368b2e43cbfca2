/*
 * Toolbar subclass that looks up its title, share and save views by id on first use and exposes
 * setters for their text and visibility. A lookup that finds nothing yields null, and the matching
 * setter then does nothing.
 */
package com.torneren.android.app.customview.appbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.setVisible

/** Toolbar widget with app bar elements */
class HTVContentAppbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private val appbarTitle: TextView? by lazy {
        // The id comes from a different R class than the other two lookups.
        findViewById<TextView>(com.elnefen.android.wptz.R.id.appbarTitleTV)
    }

    private val appbarShareIV: ImageView? by lazy {
        findViewById<ImageView>(R.id.appbarShareIV)
    }

    private val appbarSaveIV: ImageView? by lazy {
        findViewById<ImageView>(R.id.appbarSaveIV)
    }

    fun setAppbarTitle(title: String) {
        // An empty title hides the text view instead of showing blank text, and the old text stays
        // in it.
        if (title.isEmpty()) {
            appbarTitle?.visibility = View.GONE
        } else {
            appbarTitle?.text = title
            appbarTitle?.visibility = View.VISIBLE
        }
    }

    fun setShareIconVisibility(isVisible: Boolean) {
        appbarShareIV?.setVisible(isVisible)
    }

    fun setSaveContentIconVisibility(isVisible: Boolean) {
        appbarSaveIV?.setVisible(isVisible)
    }
}
