/*
 * query, page and shownHits hold the current search's state across pages. search resets them,
 * clears the rows and loads page 1, while the more button loads page + 1 of the stored query.
 * loadPage suspends on Api.getSearchHits on the main dispatcher and drops the result if the query
 * changed meanwhile. On success it appends rows via addHit, takes page from the response and
 * compares the running hit count with the total to show or hide the more button.
 */
package com.torneren.android.app.searchScreen

import android.os.Bundle
import android.view.MenuItem
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.content.SearchHit
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVMainAppbarActivity
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.inflate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Search (Api.getSearchHits): a query shows its first page of hits, "more" appends the next page
 * while fewer than the total are shown. A blank query does nothing.
 */
class SearchActivity : HTVMainAppbarActivity() {

    /**
     * The trimmed query whose pages are on screen; loadPage compares against it to drop results of
     * an older query.
     */
    private var query = ""
    /**
     * The last page loaded, taken from the response rather than from the requested number.
     */
    private var page = 0
    /**
     * Rows added for the current query, summed over all loaded pages.
     */
    private var shownHits = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setupNativeScreenFromIntent()

        val searchET = findViewById<EditText>(R.id.searchET)
        // IME actions may come with a null event, hence the safe call; returning true consumes the
        // action.
        searchET.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search(searchET.text.toString())
                true
            } else false
        }
        findViewById<Button>(R.id.searchBt).setOnClickListener { search(searchET.text.toString()) }
        // Uses the stored query, not the field's current text, so edited but unsubmitted text
        // still pages the old query.
        findViewById<Button>(R.id.searchMoreBt).setOnClickListener { loadPage(query, page + 1) }
        sendScreenViewAnalytics()
    }

    fun search(text: String) {
        val newQuery = text.trim()
        // Whitespace-only text leaves the previous results and state untouched.
        if (newQuery.isEmpty()) return
        query = newQuery
        shownHits = 0
        findViewById<LinearLayout>(R.id.searchResultsContainer).removeAllViews()
        loadPage(newQuery, 1)
    }

    private fun loadPage(q: String, pageToLoad: Int) = launch(Dispatchers.Main) {
        // Hidden while loading, so the same page cannot be requested twice; only a success can
        // show it again.
        findViewById<Button>(R.id.searchMoreBt).visibility = View.GONE
        findViewById<TextView>(R.id.searchMessageTV).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val result = Api.getInstance().getSearchHits(q, pageToLoad)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // A newer query started meanwhile: this page belongs to the old one.
        if (q != query) return@launch
        when (result) {
            is Success -> {
                // Later "more" taps continue from the page number the server returned.
                page = result.data.page
                result.data.hits.forEach { addHit(it) }
                shownHits += result.data.hits.size
                // Checked on the running count, so an empty later page does not replace earlier
                // results with "no results".
                if (shownHits == 0) showMessage(getString(R.string.search_no_results))
                // Example: total 25 in pages of 10 gives shown counts of 10, 20 and 25, and the
                // button hides after the third page. An empty page also hides it, even while fewer
                // than the total are shown.
                findViewById<Button>(R.id.searchMoreBt).visibility =
                        if (result.data.hits.isNotEmpty() && shownHits < result.data.total) View.VISIBLE else View.GONE
            }
            is Failure -> showMessage(getString(R.string.search_error))
        }
    }

    private fun addHit(hit: SearchHit) {
        val container = findViewById<LinearLayout>(R.id.searchResultsContainer)
        val row = container.inflate(R.layout.row_search_hit)
        row.findViewById<TextView>(R.id.hitTitleTV).text = hit.title
        row.findViewById<TextView>(R.id.hitTextTV).text = hit.text
        // Opens the detail screen from the hit's type and coid, with null as the last argument.
        row.setOnClickListener { Navigator.startBrowseDetailActivity(this, hit.type, hit.coid, null) }
        container.addView(row)
    }

    private fun showMessage(message: String) {
        findViewById<TextView>(R.id.searchMessageTV).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home runs the superclass handling and then closes this screen.
        if (item.itemId == android.R.id.home) {
            super.onOptionsItemSelected(item)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
