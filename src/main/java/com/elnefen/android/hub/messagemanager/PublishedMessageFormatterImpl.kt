/*
 * Builds a dot-separated message string with three parts: the Base64 of a Gson JSON header (api
 * key, topic, epoch), the Base64 of the message JSON, and a proof-of-work nonce. The nonce is
 * found by hashing candidate strings from zero upward until the hash starts with powd '0'
 * characters, so the work grows as powd rises. The Gson instance is created on first use and then
 * reused.
 */
package com.elnefen.android.hub.messagemanager

import com.google.gson.Gson
import com.elnefen.android.hub.encoding.HashUtils
import com.elnefen.android.hub.encoding.toBase64

class PublishedMessageFormatterImpl : PublishedMessageFormatter {
    private val gson by lazy { Gson() }

    override fun getPublishedMessageFormat(
        msgJson: String,
        apiKey: String,
        topic: String,
        powd: Int,
        epoch: Long
    ): String {
        val msgJsonInBase64 = msgJson.toBase64()
        val messageHeaderInBase64 = MessageHeader(apiKey, topic, epoch).toJson().toBase64()

        // The nonce is hashed over these same two Base64 segments in this same order, so it only
        // fits this exact header and body.
        return "$messageHeaderInBase64.$msgJsonInBase64.${calculateNonce(msgJsonInBase64, messageHeaderInBase64, powd)}"
    }

    private fun Any.toJson(): String {
        return gson.toJson(this)
    }

    private fun howManyIterationsUntil(stopCondition: (Int) -> Boolean) =
        generateSequence(0, Int::inc)
            .asIterable()
            .first(stopCondition)

    /**
     * For nonce values, we just count the sha256 iterations until the first n characters are zero.
     */
    internal fun calculateNonce(
        msgJsonInBase64: String,
        messageHeaderInBase64: String,
        powd: Int
    ): Int {
        val givenAmountOfStartCharactersWithValue = { hashedMessage: String ->
            hashedMessage.take(powd).filter { it == '0' }.length == powd
        }

        // With powd 0 the check passes at once and the nonce is 0; a negative powd makes take
        // throw.
        return howManyIterationsUntil {
            val hashedMessage =
                HashUtils.sha256("$messageHeaderInBase64.$msgJsonInBase64.$it")

            givenAmountOfStartCharactersWithValue(hashedMessage)
        }
    }

    private fun String.startsWithNEqualCharacters(n: Int, value: Char) =
            this.take(n).filter { it == value }.length == n
}
