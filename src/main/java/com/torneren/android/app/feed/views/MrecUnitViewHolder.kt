/*
 * Binds one MREC ad row in the feed list. create inflates the unit_mrec layout and keeps the
 * adapter. setupView hands the row's position and mrecAd view to the adapter, which does the ad
 * setup and reports back through a callback.
 */
package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torneren.android.app.R
import com.torneren.android.app.feed.FeedListAdapter
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setVisible
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_mrec.view.*

class MrecUnitViewHolder private constructor(override val containerView: View, val adapter: FeedListAdapter) :
  RecyclerView.ViewHolder(containerView), LayoutContainer {

  fun setupView(position: Int) {
    // The adapter calls the lambda with a Boolean that shows or hides the whole item view, not
    // only the ad view.
    adapter.setupMrecAd(position, containerView.mrecAd) { itemView.setVisible(it) }
  }

  companion object {
    fun create(parent: ViewGroup, adapter: FeedListAdapter): MrecUnitViewHolder {
      val view = parent.inflate(R.layout.unit_mrec)
      return MrecUnitViewHolder(view, adapter)
    }
  }
}
