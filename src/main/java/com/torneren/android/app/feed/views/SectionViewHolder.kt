/*
 * Binds a section header in the feed. The title text and divider colours depend on the unit's
 * style. The whole container is hidden when there is no title, so an untitled section takes no
 * visible header.
 */
package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.model.type.SectionStyle
import com.elnefen.magnumapi.network.model.unit.SectionUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.torneren.android.app.utils.kotlinextensions.setVisible
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_section.view.*

class SectionViewHolder private constructor(override val containerView: View)
  : RecyclerView.ViewHolder(containerView), LayoutContainer {

  init {
    containerView.sectionTitleTV.setAccessibilityInfo(true)
  }

  fun setupView(unit: SectionUnit, activity: HTVActivity) {
    // A null title becomes empty, which also drives the visibility check at the end.
    val title = unit.title.orEmpty()
    // Picks a pair of colour resource ids. The weather style uses white for both; every other
    // style, including null, uses the gray section pair.
    val (textColor, dividerColor) = when (unit.style) {
      SectionStyle.weather ->
        R.color.white to R.color.white
      else ->
        R.color.gray_text_section to R.color.gray_divider_section
    }

    containerView.sectionTitleTV.apply {
      text = title
      setTextColor(ContextCompat.getColor(activity, textColor))
    }
    containerView.sectionDivider.setBackgroundColor(ContextCompat.getColor(activity, dividerColor))

    // For example, a null or "" title hides sectionContainer, and any non-empty title shows it.
    containerView.sectionContainer.setVisible(title.isNotEmpty())
  }

  companion object {
    fun create(parent: ViewGroup): SectionViewHolder {
      val view = parent.inflate(R.layout.unit_section)
      return SectionViewHolder(view)
    }
  }
}
