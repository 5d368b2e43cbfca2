/*
 * Fills one story row inside a tab unit from a MediaStub and its parent TabUnit. The parent's
 * flags decide whether the thumbnail and the row number are shown. The row's position in the list
 * decides the trailing divider and the number text. The private constructor means rows are built
 * through create, which inflates story_row into the given parent. setup then sets every view, so
 * calling it alone fully redraws a row.
 */
package com.torneren.android.app.feed.views.tab

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.unit.TabUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.support.setOnFeedClickListener
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.torneren.android.app.utils.kotlinextensions.setVisible

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.story_row.view.*

class TabUnitItemViewHolder private constructor(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    companion object {
        /**
         * Matched case-insensitively against the parent unit's title; for a unit titled like this,
         * branding is hidden on every row.
         */
        private const val SPONSOR_TEXT = "sponsored content"

        fun create(parent: ViewGroup): TabUnitItemViewHolder {
            return TabUnitItemViewHolder(parent.inflate(R.layout.story_row))
        }
    }

    // Accessibility info for the title is set once at construction, not on each setup call.
    init {
        containerView.tabItemTitleTV.setAccessibilityInfo(true)
    }

    // mediaList is only used for its size, to detect the last row; feedDistance and inActivity are
    // forwarded to the title's click listener.
    fun setup(item: MediaStub,
              parentTabUnit: TabUnit,
              index: Int,
              mediaList: Array<MediaStub>,
              feedDistance: Int,
              inActivity: HTVActivity) {
        containerView.tabItemTitleTV.text = item.title
        setBranding(item, parentTabUnit)
        containerView.tabItemTitleTV.setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.unit_story_title_color))
        // The divider is hidden only on the last row: with 3 items, indices 0 and 1 show it and
        // index 2 hides it.
        containerView.tabItemDivider.setVisible(index != mediaList.size - 1)
        containerView.tabItemDivider.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.list_divider))
        // A thumbnail needs both the unit flag and a non-null image; otherwise the title widens to
        // the full row and the image view is removed from layout.
        if (parentTabUnit.show_thumbs_right && item.img != null) {
            containerView.tabItemImageIV.visibility = View.VISIBLE
            ImageUtils.setImage(containerView.tabItemImageIV,
                    item.img, true)
        } else {
            val params = containerView.tabItemTitleTV.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The params object is assigned back so the width change is applied to the view.
            containerView.tabItemTitleTV.layoutParams = params
            containerView.tabItemImageIV.visibility = View.GONE
        }
        setTabNumber(parentTabUnit.show_numbers, index)
        // The click passes this exact item to the detail screen.
        containerView.tabItemTitleTV.setOnFeedClickListener(feedDistance,
                inActivity.meta) {
            Navigator.startBrowseDetailActivity(inActivity, item)
        }
    }

    // Branding is hidden when the item has no branding, its text is null or empty, or the parent
    // unit is titled as sponsored content.
    private fun setBranding(item: MediaStub, parentTabUnit: TabUnit) {
        val brandingText = item.branding?.text
        if (item.branding == null ||
                brandingText.isNullOrEmpty() || SPONSOR_TEXT.equals(parentTabUnit.title, ignoreCase = true)) {
            containerView.tabItemBrandingTV.visibility = View.GONE
            return
        }
        containerView.tabItemBrandingTV.visibility = View.VISIBLE
        containerView.tabItemBrandingTV.text = brandingText
        // The text is non-empty here but may still be only whitespace; then the accessibility
        // description is left empty.
        containerView.tabItemBrandingTV.contentDescription = if (brandingText.isNullOrBlank()) "" else itemView.context.getString(R.string.story_branding_desc, brandingText)
    }

    private fun setTabNumber(showNumbers: Boolean, index: Int) {
        if (showNumbers) {
            containerView.tabItemNumberTV.visibility = View.VISIBLE
            // The number is one-based, so index 0 shows "1".
            containerView.tabItemNumberTV.text = "${index + 1}"
        } else {
            containerView.tabItemNumberTV.visibility = View.GONE
        }
    }
}
