package com.torneren.android.app.df_onboarding.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elnefen.dialogflow.DialogFlowSessionManager
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import timber.log.Timber

/**
 * The onboarding conversation held through one Dialogflow session: what the user sent and what
 * the agent replied, in order.
 */
class ChatManager(val dfSessionManager: DialogFlowSessionManager) {

    data class ChatMessage(val text: String, val isFromUser: Boolean)

    private val conversation = mutableListOf<ChatMessage>()
    private val _messages = MutableLiveData<List<ChatMessage>>(emptyList())
    val messages: LiveData<List<ChatMessage>>
        get() = _messages

    /**
     * Sends the user's [text] and adds it and the agent's replies to the conversation. A blank
     * text is not sent.
     */
    suspend fun sendText(text: String) {
        if (text.isBlank()) {
            return
        }
        add(listOf(ChatMessage(text, true)))
        try {
            add(dfSessionManager.sendText(text).map { ChatMessage(it, false) })
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).e(e, "Error sending text")
        }
    }

    /**
     * Sends the event [eventName] and adds the agent's replies to the conversation.
     */
    suspend fun sendEvent(eventName: String) {
        try {
            add(dfSessionManager.sendEvent(eventName).map { ChatMessage(it, false) })
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).e(e, "Error sending event $eventName")
        }
    }

    private fun add(newMessages: List<ChatMessage>) {
        val all = synchronized(conversation) {
            conversation.addAll(newMessages)
            conversation.toList()
        }
        _messages.postValue(all)
    }
}
