/*
 * Content that holds a code string and a title, both null when absent.
 */
package com.elnefen.magnumapi.network.model.content

data class HtmlContent(val code: String? = null, val title: String? = null) : Content()
