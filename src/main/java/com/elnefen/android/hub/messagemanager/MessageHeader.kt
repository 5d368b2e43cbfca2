/*
 * Immutable header record, serialized by Gson as the first segment of a published message.
 */
package com.elnefen.android.hub.messagemanager

data class MessageHeader(val apikey: String, val tpc: String, val epoch: Long)
