/*
 * Binds one weather alert to an expandable list row. create inflates the row and keeps the holder
 * in the view's tag, setup fills the title, the body and the optional issued and expires lines,
 * and a click on the row flips the details section. Whether the details are open is not stored: it
 * is read from the details row on each click, and toggleDetails keeps the arrow icon in step.
 */
package com.torneren.android.app.alertsScreen

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elnefen.magnumapi.network.model.content.weather.Alert
import com.torneren.android.app.R
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.visible
import kotlinx.android.extensions.LayoutContainer

class AlertItemViewHolder(override val containerView: View) : LayoutContainer {

    init {
        // The state is read at click time, so a visible details row collapses and a hidden one
        // expands; toggleDetails(true) means collapse, not show.
        containerView.setOnClickListener { _ ->
            val alertRow = containerView.findViewById<LinearLayout>(R.id.alertDetailsRow)
            if (alertRow.visible) {
                toggleDetails(true)
            } else {
                toggleDetails(false)
            }
        }

    }

    fun setup(item: Alert) {
        containerView.findViewById<TextView>(R.id.alertArrowTitleTv).text = item.type
        containerView.findViewById<TextView>(R.id.alertBodyTv).text = item.text

        // Both branches set visibility because setup can run again on the same holder, and a line
        // hidden for an alert with no time must reappear for one that has a time.
        if (item.start_time_utc.isEmpty()) {
            containerView.findViewById<TextView>(R.id.alertIssuedTextTv).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.alertIssuedTextTv).text = makeBoldBeforeChar("Issued at: ${item.start_time_utc}", ':')
            containerView.findViewById<TextView>(R.id.alertIssuedTextTv).visibility = View.VISIBLE
        }

        if (item.end_time_utc.isEmpty()) {
            containerView.findViewById<TextView>(R.id.alertExpiresTextTv).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.alertExpiresTextTv).text = makeBoldBeforeChar("Expires at: ${item.end_time_utc}", ':')
            containerView.findViewById<TextView>(R.id.alertExpiresTextTv).visibility = View.VISIBLE
        }

    }

    companion object {
        fun create(parentView: ViewGroup): AlertItemViewHolder {
            val view = parentView.inflate(R.layout.row_alert)
            return AlertItemViewHolder(view).apply {
                // Keeping the holder in the tag lets code that holds only the view get back to its
                // holder.
                view.tag = this
            }
        }
    }

    /**
     *
     * collapse - true will make body go away, and false will make it show up
     *
     */
    internal fun toggleDetails(collapse: Boolean) {
        if (collapse) {
            containerView.findViewById<TextView>(R.id.alertArrowButton).text = containerView.context.resources.getString(R.string.icon_down_arrow)
            containerView.findViewById<LinearLayout>(R.id.alertDetailsRow).visibility = View.GONE

        } else {
            containerView.findViewById<LinearLayout>(R.id.alertDetailsRow).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.alertArrowButton).text = containerView.context.resources.getString(R.string.icon_up_arrow)
        }
    }

    /**
     * Bolds everything before the first delimiter, but not the delimiter itself. For "Issued at:
     * 10:00" the first colon is at index 9, so only "Issued at" is bold and colons inside the time
     * are ignored. With no delimiter the -1 becomes 0, giving an empty span, so no text is bold.
     */
    private fun makeBoldBeforeChar(text: String, delimiter: Char): SpannableString {
        var index = text.indexOfFirst { it == delimiter }

        if (index < 0)
            index = 0

        val spannable = SpannableString(text)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, index, 0)
        return spannable
    }

}
