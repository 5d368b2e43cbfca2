/*
 * Adapter for the text tab that holds a full list of day-part items but shows only its first
 * maxNumberOfItems. set replaces the data and redraws everything. limitNumberOfItems changes the
 * cap and reports only the rows that appear or disappear.
 */
package com.torneren.android.app.feed.views.extendedcarousel.text

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselTextDayPartItem
import kotlin.math.min

class TabAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    private val items = mutableListOf<WeatherExtendedCarouselTextDayPartItem>()
    /**
     * The cap stays as it is across set calls, so a limit applied once also holds for later data.
     */
    private var maxNumberOfItems = 1000

    /**
     * Returns all currently visible forecast items
     */
    private fun getVisibleItems(): List<WeatherExtendedCarouselTextDayPartItem> {
        // min keeps the end index inside the list, so a cap larger than the data shows every item.
        return items.subList(0, min(maxNumberOfItems, items.size))
    }

    fun set(newItems: List<WeatherExtendedCarouselTextDayPartItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount() = getVisibleItems().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder.create(parent)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Indexing the full list is fine because RecyclerView only asks for positions below
        // getItemCount, which is the capped size.
        val item = items[position]
        holder.setup(item)
    }

    /**
     * Limits the number of visible items
     */
    fun limitNumberOfItems(max: Int) {
        // For example, with 10 items and the cap going from 1000 to 3, the count drops from 10 to
        // 3, so 7 rows are removed starting at position 3. Raising the cap back inserts them
        // again.
        val sizeBefore = getVisibleItems().size
        maxNumberOfItems = max
        val sizeAfter = getVisibleItems().size

        if (sizeBefore > sizeAfter) {
            notifyItemRangeRemoved(sizeAfter, sizeBefore - sizeAfter)
        } else if (sizeBefore < sizeAfter) {
            notifyItemRangeInserted(sizeBefore, sizeAfter - sizeBefore)
        }
    }
}
