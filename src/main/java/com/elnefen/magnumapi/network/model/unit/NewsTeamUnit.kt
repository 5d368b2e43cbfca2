/*
 * Feed unit pairing a title with team authors; its type stays null.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.AuthorStub

data class NewsTeamUnit(
    val title: String,
    val team: List<AuthorStub>
) : FeedUnit()
