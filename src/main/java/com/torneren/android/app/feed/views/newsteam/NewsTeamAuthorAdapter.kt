/*
 * Feeds a list of author stubs to a ListView and reuses row views through a
 * NewsTeamAuthorViewHolder kept in each row's tag. A null list is treated as empty, so the count
 * is then 0.
 */
package com.torneren.android.app.feed.views.newsteam

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.elnefen.magnumapi.network.model.content.support.AuthorStub

class NewsTeamAuthorAdapter(authors: List<AuthorStub>?, private val context: Context,
                            private val isWeatherStyle: Boolean) : BaseAdapter()
{
    private val authors: List<AuthorStub>

    override fun getCount(): Int {
        return authors.size
    }

    override fun getItem(position: Int): Any? {
        return authors[position]
    }

    override fun getItemId(position: Int): Long {
        // The author's coid also serves as the stable row id.
        return authors[position].coid.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View?
    {
        var convertView : View? = convertView
        var vh: NewsTeamAuthorViewHolder

        // A new row stores its holder in the tag and a recycled row reads it back, so each row
        // builds its holder only once and is then rebound to the new position.
        if (convertView == null) {
            val holder = NewsTeamAuthorViewHolder.create(viewGroup, isWeatherStyle)
            convertView = holder.itemView
            convertView.tag = holder
            vh = holder
        } else {
            vh = convertView.tag as NewsTeamAuthorViewHolder
        }

        vh.setupView(getItem(position) as AuthorStub, context)

        return convertView
    }

    init {
        this.authors = authors ?: listOf()
    }
}
