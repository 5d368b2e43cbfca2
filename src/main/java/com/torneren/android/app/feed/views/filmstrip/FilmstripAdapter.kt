/*
 * Binds an array of media stubs to filmstrip rows in a RecyclerView, one row per array index.
 * onCreateViewHolder inflates a row and, only for a scrollable strip, overrides its width from a
 * dimension resource. onBindViewHolder fills the title and image and installs a feed click
 * listener. That listener reports feedDistance with the activity's meta before opening the story's
 * detail screen.
 */
package com.torneren.android.app.feed.views.filmstrip

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.support.setOnFeedClickListener
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate

/**
 * The stories of a filmstrip tab unit, each an image with its title; a tap opens the story. In a
 * scrollable (single row) strip each item has a fixed width, otherwise it fills its grid column.
 */
class FilmstripAdapter(
    private val activity: HTVActivity,
    private val media: Array<MediaStub>,
    private val feedDistance: Int,
    private val scrollable: Boolean
) : RecyclerView.Adapter<FilmstripAdapter.ItemViewHolder>() {

    /**
     * Looks up the two child views once per inflated row, so each later bind reuses them instead
     * of searching the row again.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: SimpleDraweeView = view.findViewById(R.id.filmstripItemImage)
        val title: TextView = view.findViewById(R.id.filmstripItemTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = parent.inflate(R.layout.row_filmstrip_item)
        if (scrollable) {
            // Only the width is replaced, in pixels, on the row's layout params. The height stays
            // as the row layout defines it, and non-scrollable rows keep the layout's own width.
            view.layoutParams.width = activity.resources.getDimensionPixelSize(R.dimen.filmstrip_item_width)
        }
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = media[position]
        // A null title binds as empty text, so a recycled row never shows the previous item's
        // title.
        holder.title.text = item.title.orEmpty()
        item.img?.let { ImageUtils.setImage(holder.image, it, true) }
        // The lambda captures this position's item; rebinding a recycled holder installs a new
        // listener in place of the old one.
        holder.itemView.setOnFeedClickListener(feedDistance, activity.meta) {
            Navigator.startBrowseDetailActivity(activity, item)
        }
    }

    override fun getItemCount(): Int = media.size
}
