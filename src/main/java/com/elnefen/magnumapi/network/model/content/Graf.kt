/*
 * A text content block whose mutable text starts as an empty string rather than null.
 */
package com.elnefen.magnumapi.network.model.content

data class Graf(var text: String? = "") : Content()
