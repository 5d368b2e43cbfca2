/*
 * Holds the view for a live nowcast banner: create inflates the layout against a parent, and
 * updateView can be called repeatedly on that one view to show each new nowcast's title and
 * headline.
 */
package com.torneren.android.app.customview.appbar.nowcast

import android.view.View
import android.view.ViewGroup

import com.elnefen.magnumapi.network.model.data.NowcastData
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.inflate

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.nowcast_live.view.*

class NowcastLiveHolder(override val containerView: View) : LayoutContainer {

    companion object{
        fun create(parentView: ViewGroup) = NowcastLiveHolder(parentView.inflate(R.layout.nowcast_live))
    }

    fun updateView(nowcast: NowcastData) {
        containerView.nowcast_title.text = nowcast.title
        containerView.nowcast_headline.text = nowcast.headline
    }
}
