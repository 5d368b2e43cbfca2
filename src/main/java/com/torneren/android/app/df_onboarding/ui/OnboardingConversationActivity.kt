/*
 * Shows the onboarding chat held by a ChatManager that the app owns, putting its messages LiveData
 * into a RecyclerView and sending typed text through it. On a fresh start it asks the app for a
 * new manager, marks the pending onboarding as shown unless in test mode, and sends the start
 * event. After recreation with saved state it reuses the app's current manager, so the
 * conversation carries over. The manager is released only when the activity finishes.
 */
package com.torneren.android.app.df_onboarding.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torneren.android.app.R
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.df_onboarding.OnboardingPendingLaunchManager
import com.torneren.android.app.df_onboarding.presentation.ChatManager
import com.torneren.android.app.utils.kotlinextensions.inflate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The onboarding chat: shows the conversation with the Dialogflow agent, which starts with the
 * event given in the intent, and sends what the user types. In test mode the pending onboarding
 * stays pending.
 */
class OnboardingConversationActivity : HTVActivity() {

    private lateinit var chatManager: ChatManager
    private val messagesAdapter = MessagesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_conversation)

        val isInTestMode = intent.getBooleanExtra(AppConstants.BUNDLE_IS_CHAT_IN_TEST_MODE, false)
        val eventName = intent.getStringExtra(AppConstants.BUNDLE_EVENT_NAME)

        // A saved state means the activity is being recreated, so the app's current manager,
        // holding the conversation so far, is kept; on a fresh start, or when the app holds none,
        // a new manager replaces it.
        chatManager = app.currentChatManager?.takeIf { savedInstanceState != null } ?: app.initializeNewChatManager()

        val messagesView = findViewById<RecyclerView>(R.id.onboardingMessages)
        messagesView.layoutManager = LinearLayoutManager(this)
        messagesView.adapter = messagesAdapter
        // Each update hands the whole list to the adapter and scrolls to the last message, e.g.
        // three messages scroll to position 2; the size check avoids scrolling to position -1 on
        // an empty list.
        chatManager.messages.observe(this, Observer { messages ->
            messagesAdapter.messages = messages
            if (messages.isNotEmpty()) {
                messagesView.scrollToPosition(messages.size - 1)
            }
        })

        val input = findViewById<EditText>(R.id.onboardingInput)
        findViewById<Button>(R.id.onboardingSend).setOnClickListener {
            val text = input.text.toString()
            // Blank input is neither sent nor cleared; otherwise the field is emptied before the
            // send is launched, so the text is captured first.
            if (text.isNotBlank()) {
                input.setText("")
                launch(Dispatchers.Main) { chatManager.sendText(text) }
            }
        }

        // Only a fresh start sends the event, because after recreation the reused conversation
        // already holds its replies and sending again would add them twice.
        if (savedInstanceState == null) {
            if (!isInTestMode) {
                OnboardingPendingLaunchManager.onOnboardingShown()
            }
            launch(Dispatchers.Main) {
                // With no event extra the conversation starts from the welcome event.
                chatManager.sendEvent(eventName ?: OnboardingPendingLaunchManager.WELCOME_EVENT)
            }
        }
    }

    override fun onDestroy() {
        // Releasing only when finishing keeps the manager alive across recreation, so the reuse in
        // onCreate can find it.
        if (isFinishing) {
            app.releaseCurrentChatManager()
        }
        super.onDestroy()
    }

    private class MessagesAdapter : RecyclerView.Adapter<MessageViewHolder>() {
        var messages: List<ChatManager.ChatMessage> = emptyList()
            set(value) {
                field = value
                // A full refresh, since each update replaces the whole list rather than appending
                // to it.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MessageViewHolder(parent.inflate(R.layout.item_onboarding_message))

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            holder.bind(messages[position])
        }

        override fun getItemCount() = messages.size
    }

    private class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textView: TextView = view.findViewById(R.id.onboardingMessageText)

        fun bind(message: ChatManager.ChatMessage) {
            textView.text = message.text
            // The user's messages on the right, the agent's on the left.
            (textView.layoutParams as FrameLayout.LayoutParams).gravity =
                if (message.isFromUser) Gravity.END else Gravity.START
            textView.setBackgroundResource(
                if (message.isFromUser) R.drawable.onboarding_message_user_bg else R.drawable.onboarding_message_agent_bg
            )
        }
    }
}
