/*
 * Stacks an inflated list and a toggle button vertically, with the list's adapter capped at
 * COLLAPSED_ITEM_COUNT rows until the button is pressed. setItems hands the items to the adapter
 * and shows the button only when there is more to reveal. setExpanded keeps the cap, the button
 * label and the listener call in step.
 */
package com.torneren.android.app.viewholder.feed.weather.extendedcarousel.text

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselTextDayPartItem
import com.torneren.android.app.R
import com.torneren.android.app.feed.views.extendedcarousel.text.TabAdapter
import com.torneren.android.app.utils.kotlinextensions.setVisible

/**
 * The Text tab of the extended forecast carousel: the forecast text per day part. Collapsed it
 * shows the first [COLLAPSED_ITEM_COUNT] parts; the button toggles between that and all of them.
 */
class TextTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tabAdapter = TabAdapter()
    /**
     * Starts false to match the collapsed cap and the "show more" label set in init; the button
     * click always flips it.
     */
    private var expanded = false
    private var onToggleExpanded: ((Boolean) -> Unit)? = null
    private val toggleBt: Button

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_ext_carousel_text_tab, this, true)
        findViewById<RecyclerView>(R.id.textTabRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = tabAdapter
        }
        toggleBt = findViewById(R.id.textTabToggleBt)
        toggleBt.setOnClickListener { setExpanded(!expanded) }
        // The cap is set before any items arrive, so the first setItems already draws at most four
        // rows.
        tabAdapter.limitNumberOfItems(COLLAPSED_ITEM_COUNT)
        toggleBt.setText(R.string.weather_show_more)
    }

    fun setItems(items: List<WeatherExtendedCarouselTextDayPartItem>) {
        tabAdapter.set(items)
        // With exactly 4 items the button stays hidden, since 4 > 4 is false. The expanded state
        // is not reset here, so new items keep the current cap.
        toggleBt.setVisible(items.size > COLLAPSED_ITEM_COUNT)
    }

    /**
     * The listener hears every toggle, with true when the tab expanded.
     */
    fun setOnToggleExpanded(listener: (Boolean) -> Unit) {
        onToggleExpanded = listener
    }

    private fun setExpanded(expand: Boolean) {
        expanded = expand
        // Int.MAX_VALUE lifts the cap so that every item is shown.
        tabAdapter.limitNumberOfItems(if (expand) Int.MAX_VALUE else COLLAPSED_ITEM_COUNT)
        toggleBt.setText(if (expand) R.string.weather_show_less else R.string.weather_show_more)
        // The listener runs after the state, the cap and the label have changed.
        onToggleExpanded?.invoke(expand)
    }

    companion object {
        const val COLLAPSED_ITEM_COUNT = 4
    }
}
