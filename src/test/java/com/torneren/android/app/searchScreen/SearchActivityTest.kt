/*
 * Robolectric tests for SearchActivity, opened the way the app opens it. openSearch routes a menu
 * item with the "search" endpoint through the deeplink solver and builds the activity from the
 * intent that call started. query types into the search field and clicks the button, and hits
 * reads the texts shown in the results container. Results arrive asynchronously, so the tests poll
 * with the rule's waitUntil before asserting.
 */
package com.torneren.android.app.searchScreen

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.elnefen.magnumapi.network.model.config.MenuItem
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.Application
import com.torneren.android.app.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    /** An activity to start screens from, as the app's menu and screens do. */
    private fun host(): android.app.Activity = standIn.buildActivity(android.app.Activity::class.java).setup().get()

    @get:Rule
    val standIn = StandInRule()

    /** Opens search the way a menu item with the "search" endpoint does. */
    private fun openSearch(): SearchActivity {
        val app = RuntimeEnvironment.getApplication()
        // The solver starts the activity itself, so the intent is taken from the application's
        // list of started activities and not built by hand.
        Application.INSTANCE.deeplinkSolver.handleMenuItem(host(), MenuItem(text = "Search", endpoint = "search"))
        val intent = shadowOf(app).nextStartedActivity
        return standIn.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * Sets the text and clicks the button as a user would, so every check also covers the button's
     * handler.
     */
    private fun SearchActivity.query(text: String) {
        findViewById<EditText>(R.id.searchET).setText(text)
        findViewById<Button>(R.id.searchBt).performClick()
    }

    /**
     * Each hit shows a title and a description, so the list has two texts per story.
     */
    private fun SearchActivity.hits() = shownTexts(findViewById<LinearLayout>(R.id.searchResultsContainer))

    @Test
    fun `searching storm lists the matching stories, newest first`() {
        val search = openSearch()
        assertTrue("Search" in shownTexts(search.findViewById(R.id.appbar)))
        search.query("storm")
        assertTrue(standIn.waitUntil { search.hits().isNotEmpty() })
        // Two stories give four texts, the newer story first.
        assertEquals(listOf(
                "News 7 at 6: bridge vote and the winter storm", "The evening newscast.",
                "Winter storm could bring six inches of snow overnight", "Road crews are treating main roads ahead of the storm."),
                search.hits())
        // Both hits fit on the first page, so there is no more button.
        assertEquals(View.GONE, search.findViewById<View>(R.id.searchMoreBt).visibility)
    }

    @Test
    fun `more appends the next page until all hits are shown`() {
        val search = openSearch()
        search.query("bridge")
        // Four texts mean a first page of two stories, and the more button appears because further
        // hits exist.
        assertTrue(standIn.waitUntil { search.hits().size == 4 })
        val more = search.findViewById<Button>(R.id.searchMoreBt)
        assertEquals(View.VISIBLE, more.visibility)
        more.performClick()
        assertTrue(standIn.waitUntil { search.hits().size == 6 })
        // Index 4 is the fifth text, the title of the third story, which is the first one appended
        // by more.
        assertEquals("What the bridge work means for your downtown commute", search.hits()[4])
        assertEquals(View.GONE, more.visibility)
    }

    @Test
    fun `an empty query does nothing, a query without hits says so`() {
        val search = openSearch()
        // A blank query must start no request, so idling the looper is enough and nothing is
        // waited for.
        search.query("   ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), shownTexts(search.findViewById(R.id.searchResultsContainer)))
        assertEquals(View.GONE, search.findViewById<View>(R.id.searchMessageTV).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.progressBar).visibility)

        search.query("tornado")
        val message = search.findViewById<View>(R.id.searchMessageTV)
        assertTrue(standIn.waitUntil { message.visibility == View.VISIBLE })
        // A query with no hits shows only the search_no_results string.
        assertEquals(listOf(search.getString(R.string.search_no_results)), shownTexts(message))
    }
}
