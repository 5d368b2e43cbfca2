/*
 * Overlay that lists up to three playlist titles in fixed rows. Each row's tag holds its
 * PlaylistItem, so a tap can report that item through onItemClick. setItems fills the rows, and
 * the close button hides the overlay.
 */
package com.torneren.android.app.videoplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.videoplayer.PlaylistItem
import kotlin.text.isBlank
import timber.log.Timber

class PlaylistOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Built lazily on first use in init, after inflation, so the lookups find the rows.
     */
    private val childViews: List<View> by lazy {
        listOf<View>(
            findViewById(R.id.playlistOverlay_itemOne),
            findViewById(R.id.playlistOverlay_itemTwo),
            findViewById(R.id.playlistOverlay_itemThree),
        )
    }

    init {
        View.inflate(context, R.layout.view_playlist_overlay, this)
        // Being clickable makes the overlay consume taps so they do not reach views beneath it.
        setOnClickListener { /* no op */ }
        findViewById<ImageView>(R.id.playlistOverlay_closeBt).setOnClickListener { this.visibility = View.GONE }
        childViews.forEach { it.setOnClickListener {
            // A row without an item has a null tag and ignores taps.
            val item = it.tag as PlaylistItem? ?: return@setOnClickListener
            onItemClicked(item)
        } }
    }

    var onItemClick: ((PlaylistItem) -> Unit)? = null

    private fun onItemClicked(item: PlaylistItem) {
        Timber.tag(LOG_TAG).d("onItemClicked: $item")
        onItemClick?.invoke(item)
    }

    fun setItems(items: List<PlaylistItem>) {
        Timber.tag(LOG_TAG).i("setItems: ${items.map { it.title }}")
        // Only the first three items appear. A missing or blank title hides its row, so two items
        // leave the third row gone.
        childViews.forEachIndexed { index, view ->
            val item = items.getOrNull(index)
            view.tag = item
            val textView = view as TextView? ?: return@forEachIndexed
            val text = item?.title ?: ""
            textView.text = text
            textView.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
        }
    }
}
