/*
 * Runs the onboarding chat screen under Robolectric against a ChatServer that each test starts
 * from the agent JSON, with the config's dialogflow_tokenfunc and dialogflow_proj keys pointed at
 * its URLs. The first test opens the screen through the same Intent that Navigator starts, waits
 * for the welcome reply, sends input and counts the requests the server saw. The second test
 * checks how the application swaps chat managers. The server is stopped after every test, so each
 * test gets its own.
 */
package com.torneren.android.app.df_onboarding.ui

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torneren.android.app.OwnDataStandIn
import com.torneren.android.app.R
import com.torneren.android.app.shownTexts
import com.torneren.android.app.utils.Navigator
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.chat.ChatServer

/** The onboarding chat against the chat stand-in, which the config's dialogflow URLs point at. */
@RunWith(RobolectricTestRunner::class)
class OnboardingConversationTest {

    @get:Rule
    val standIn = OwnDataStandIn()

    private lateinit var chat: ChatServer

    @Before
    fun pointConfigAtChat() {
        // The path is resolved against the test run's working directory, so the agent data is
        // found only when ../stubs/chat exists from there.
        chat = ChatServer.start(File("../stubs/chat/data/agent.json"))
        // Set before any activity is built, so the chat screen built later reads these two URLs.
        standIn.loadConfig {
            addProperty("dialogflow_tokenfunc", chat.url + "token")
            addProperty("dialogflow_proj", chat.url + "agent")
        }
    }

    @After
    fun stop() {
        chat.stop()
    }

    @Test
    fun `the chat opens with the welcome, sends what the user types and shows the reply`() {
        val host = standIn.buildActivity(Activity::class.java).setup().get()
        // The screen is not built directly. The test reads back the Intent that Navigator started
        // from a host activity, so the extras Navigator sets (true and the WELCOME event name)
        // reach the activity.
        Navigator.startOnboardingConversationActivity(host, true, "WELCOME")
        val intent = shadowOf(host).nextStartedActivity
        val screen = standIn.buildActivity(OnboardingConversationActivity::class.java, intent).setup().get()
        val messages = screen.findViewById<RecyclerView>(R.id.onboardingMessages)
        assertTrue(standIn.waitUntil { "Hi! Welcome to CHANNEL 7 NEWS." in shownTexts(messages) })

        val input = screen.findViewById<EditText>(R.id.onboardingInput)
        val send = screen.findViewById<Button>(R.id.onboardingSend)
        // Whitespace-only input is clicked first. The request count at the end only passes if it
        // is dropped and not sent.
        input.setText("   ")
        send.performClick()
        input.setText("What about the weather?")
        send.performClick()

        assertTrue(standIn.waitUntil { "You will get weather for 62701. You can change the zip in the weather screen." in shownTexts(messages) })
        assertTrue("What about the weather?" in shownTexts(messages))
        // Two requests means the WELCOME event that opened the chat plus the weather question. A
        // third would be the blank input.
        assertEquals("the welcome event and the one text; the blank one is not sent", 2, chat.requests.size)
    }

    @Test
    fun `a second chat manager replaces the first and ends its session`() {
        // Each call builds a new manager. The old one's dfSessionManager must be destroyed, and
        // only the newest becomes currentChatManager.
        val first = standIn.app.initializeNewChatManager()
        val second = standIn.app.initializeNewChatManager()
        assertTrue(first.dfSessionManager.isDestroyed)
        assertFalse(second.dfSessionManager.isDestroyed)
        assertSame(second, standIn.app.currentChatManager)
    }
}
