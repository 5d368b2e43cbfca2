package com.torneren.android.app.feed.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.unit.WeatherLocationUnit
import com.torneren.android.app.R
import com.torneren.android.app.feed.FeedListAdapter
import com.torneren.android.app.utils.DataUtils
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.ZipQueries
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.location.ActiveZipTracker

import kotlinx.android.extensions.LayoutContainer

/**
 * [WeatherLocationViewHolder] Is for the weather location selector that is found in the feed
 *
 */
class WeatherLocationViewHolder private constructor(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Setup the view holder
     *
     * @param weatherLocationUnit   the [WeatherLocationUnit] model for the view
     * @param context               the context
     * @param adapter               the feed adapter
     */
    fun setupView(weatherLocationUnit: WeatherLocationUnit, context: Context, adapter: FeedListAdapter) {
        // Follow-me counts as on only when the preference is enabled and the tracked follow-me zip
        // is valid. An enabled preference with an invalid zip still shows gray.
        val followMeOn = SharedPrefsUtils.isFollowMeEnabled() && DataUtils.isZipValid(ActiveZipTracker.followMeZip)

        containerView.findViewById<Button>(R.id.locateMeBt).setTextColor(ContextCompat.getColor(
            context, if (followMeOn) R.color.icon_blue_color_list else R.color.icon_gray_color_list
        ))

        containerView.findViewById<Button>(R.id.locateMeBt).setOnClickListener {
            adapter.onGetCurrentLocationButtonClicked()
        }
        // The name comes from the ZipQueries entry for this zip, or is built from the unit's zip
        // and city when no entry exists.
        containerView.findViewById<EditText>(R.id.zipSearchEdit).setText(weatherLocationUnit.name)
        // With focus disabled, a tap does not open the keyboard but runs the click listener below,
        // which hands location changes to the adapter.
        containerView.findViewById<EditText>(R.id.zipSearchEdit).isFocusable = false
        containerView.findViewById<EditText>(R.id.zipSearchEdit).setOnClickListener {
            // This passes whatever text the field shows now, normally the name set above.
            adapter.onChangeLocationButtonClicked(containerView.findViewById<EditText>(R.id.zipSearchEdit).text.toString())
        }

        containerView.findViewById<EditText>(R.id.zipSearchEdit).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // This clears the shown name on gaining focus, so typed input starts from an empty
                // field.
                containerView.findViewById<EditText>(R.id.zipSearchEdit).setText("")
            }
        }
    }

    companion object {
        /**
         * Creates a view holder instance for the [WeatherLocationViewHolder]
         *
         * @param parent the ViewGroup that will contain the view
         * @return the generated view holder
         */
        fun create(parent: ViewGroup): WeatherLocationViewHolder {
            return WeatherLocationViewHolder(parent.inflate(R.layout.layout_zip_search))
        }
    }
}

/**
 * An extension of the [WeatherLocationUnit] class that will resolve the 'name' that the view will display
 */
val WeatherLocationUnit.name: String
    get() = (ZipQueries.instance[zip] ?: ZipQueries.ZipQuery(zip, city)).name
