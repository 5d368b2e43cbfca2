/*
 * Holds one author row, in either the weather or the standard layout chosen at creation, and binds
 * the name, the photo and a click that opens the author's detail screen.
 */
package com.torneren.android.app.feed.views.newsteam

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.android.wptz.R
import com.elnefen.magnumapi.network.model.content.support.AuthorStub
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate

class NewsTeamAuthorViewHolder private constructor(containerView: View) : RecyclerView.ViewHolder(containerView) {
    private val authorNameTv: TextView = itemView.findViewById(R.id.authorNameTv)
    private val authorImage: SimpleDraweeView = itemView.findViewById(R.id.authorImage)
    fun setupView(item: AuthorStub, context: Context) {
        authorNameTv.text = item.name
        // The image is made visible on every bind, so a reused row shows it regardless of the
        // state it was left in.
        authorImage.visibility = View.VISIBLE
        ImageUtils.setImage(authorImage, item.img)
        // The listener is replaced on each bind, so a reused row opens the author it now shows,
        // identified by uuid and coid.
        itemView.setOnClickListener { Navigator.startAuthorDetailActivity(context, item.uuid, item.coid) }
    }

    companion object {
        fun create(parent: ViewGroup, isWeatherStyle: Boolean): NewsTeamAuthorViewHolder {
            val layout = if (isWeatherStyle) com.torneren.android.app.R.layout.row_news_team_weather
            else com.torneren.android.app.R.layout.row_news_team
            return NewsTeamAuthorViewHolder(parent.inflate(layout))
        }
    }
}
