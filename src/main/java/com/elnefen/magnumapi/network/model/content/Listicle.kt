/*
 * An Article that holds nested content items and two Int settings, countdown and hide_list_number,
 * which are 0 unless given.
 */
package com.elnefen.magnumapi.network.model.content

data class Listicle(val items: List<Content>? = null,
                    val countdown: Int = 0,
                    val hide_list_number: Int = 0) : Article()
