/*
 * Holds the view for an on-demand nowcast banner, built by create from a parent and refreshed in
 * place by updateView.
 */
package com.torneren.android.app.customview.appbar.nowcast

import android.view.View
import android.view.ViewGroup

import com.elnefen.magnumapi.network.model.data.NowcastData
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.inflate

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.nowcast_on_demand.view.*

class NowcastOnDemandHolder(override val containerView: View) : LayoutContainer {

    companion object{
        fun create(parentView: ViewGroup) = NowcastOnDemandHolder(parentView.inflate(R.layout.nowcast_on_demand))
    }

    fun updateView(nowcast: NowcastData) {
        containerView.nowcast_title.text = nowcast.title
        // The headline goes into the call-to-action text view here, whereas the live layout has
        // its own headline view.
        containerView.nowcast_cta.text = nowcast.headline
    }
}
