package com.torneren.android.app.utils

import android.text.Editable
import android.text.Html
import com.torneren.android.app.utils.kotlinextensions.REPLACEMENT_LI
import com.torneren.android.app.utils.kotlinextensions.REPLACEMENT_OL
import com.torneren.android.app.utils.kotlinextensions.REPLACEMENT_UL
import org.xml.sax.XMLReader
import java.util.Stack

/**
 * Renders the list tags renamed by replaceBrokenHtmlListTags (and plain ones): each item starts
 * on its own line with a bullet, or with its number inside an ordered list.
 */
class HtmlListTagHandler : Html.TagHandler {

    // One entry per open list: null for an unordered list, the next number for an ordered one.
    private val lists = Stack<IntArray?>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag.toLowerCase()) {
            REPLACEMENT_UL, "ul" -> if (opening) lists.push(null) else if (lists.isNotEmpty()) {
                lists.pop()
                newLine(output)
            }
            REPLACEMENT_OL, "ol" -> if (opening) lists.push(intArrayOf(1)) else if (lists.isNotEmpty()) {
                lists.pop()
                newLine(output)
            }
            REPLACEMENT_LI, "li" -> if (opening) {
                newLine(output)
                output.append("\t".repeat(maxOf(lists.size - 1, 0)))
                val counter = if (lists.isNotEmpty()) lists.peek() else null
                if (counter != null) {
                    output.append("${counter[0]}. ")
                    counter[0]++
                } else {
                    output.append("\u2022 ")
                }
            }
        }
    }

    private fun newLine(output: Editable) {
        if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append("\n")
    }
}
