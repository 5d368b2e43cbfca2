package com.elnefen.android.hub.messagemanager

/**
 * Formats a message for publishing: header and message in Base64 plus a proof-of-work nonce.
 */
interface PublishedMessageFormatter {
    fun getPublishedMessageFormat(
        msgJson: String,
        apiKey: String,
        topic: String,
        powd: Int,
        epoch: Long
    ): String
}
