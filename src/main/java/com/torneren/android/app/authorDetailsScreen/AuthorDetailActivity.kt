/*
 * Fetches an author and then that author's stories on the main dispatcher, and fills the profile
 * and a list of story rows. The author comes from Api.getAuthor when the uuid extra is non-blank,
 * otherwise from getContent by coid; stories are asked for with the uuid of the author actually
 * returned. A failed author lookup shows the retry view, while a failed stories call still shows
 * the profile with no rows.
 */
package com.torneren.android.app.authorDetailsScreen

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.content.Author
import com.elnefen.magnumapi.network.model.data.StoriesData
import com.facebook.drawee.view.SimpleDraweeView
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVContentAppbarActivity
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.content.getBestCrop
import com.torneren.android.app.utils.kotlinextensions.inflate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * An author's profile (Api.getAuthor) and stories (Api.getStories). The author is looked up by the
 * "authorUuid" extra, or through the content of "authorCoid" when no uuid came.
 */
class AuthorDetailActivity : HTVContentAppbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_author_detail)
        setAppbarShareIconVisibility(false)
        // Set once here; showAuthor changes only meta.
        dataType = "author"

        // A missing uuid extra becomes empty, which sends loadAuthor to the coid lookup; a missing
        // coid becomes 0.
        val uuid = intent.getStringExtra(AppConstants.BUNDLE_ARG_AUTHOR_UUID).orEmpty()
        val coid = intent.getIntExtra(AppConstants.BUNDLE_ARG_AUTHOR_COID, 0)
        // A retry reuses the same uuid and coid from the intent.
        findViewById<View>(R.id.errorContainer).setOnClickListener { loadAuthor(uuid, coid) }
        loadAuthor(uuid, coid)
    }

    private fun loadAuthor(uuid: String, coid: Int) = launch(Dispatchers.Main) {
        findViewById<View>(R.id.errorContainer).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // With a blank uuid the coid is looked up as content of type Author.
        val authorResult = if (uuid.isNotBlank()) Api.getInstance().getAuthor(uuid) else Api.getInstance().getContent<Author>(coid)
        val author = (authorResult as? Success)?.data
        val authorUuid = author?.uuid
        // No stories call is made when the author is missing or has no uuid.
        val storiesResult = if (authorUuid.isNullOrBlank()) null else Api.getInstance().getStories(authorUuid)

        // Both calls have finished before the spinner hides, so the screen changes once.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // Only the author decides the error state; the stories result cannot show it.
        if (author == null) {
            findViewById<View>(R.id.errorContainer).visibility = View.VISIBLE
            return@launch
        }
        showAuthor(author)
        // A non-Success stories result leaves the rows as they were.
        if (storiesResult is Success) showStories(storiesResult.data)
        // Reported only after the author is shown, so a failed lookup sends no screen view.
        sendScreenViewAnalytics(author.coid.toString())
    }

    private fun showAuthor(author: Author) {
        // Keeps the earlier meta when the author has none.
        meta = author.meta ?: meta
        author.name?.let { setAppbarTitle(it) }
        findViewById<TextView>(R.id.authorNameTV).text = author.name
        findViewById<TextView>(R.id.authorTitleTV).text = author.title
        findViewById<TextView>(R.id.authorBioTV).text = author.bio
        val crop = author.img.getBestCrop(ViewUtils.getDisplayDimensions(this).width)
        findViewById<SimpleDraweeView>(R.id.authorImage).let {
            it.visibility = if (crop == null) View.GONE else View.VISIBLE
            if (crop != null) ImageUtils.setImage(it, crop)
        }
    }

    private fun showStories(stories: StoriesData) {
        val container = findViewById<LinearLayout>(R.id.authorStoriesContainer)
        // Cleared first so a retry does not add a second copy of the rows.
        container.removeAllViews()
        // Units without media get no row; each row opens its media in the browse detail screen.
        stories.units.mapNotNull { it.media }.forEach { media ->
            val row = container.inflate(R.layout.row_author_story)
            row.findViewById<TextView>(R.id.storyTitleTV).text = media.headline ?: media.title
            row.setOnClickListener { Navigator.startBrowseDetailActivity(this, media) }
            container.addView(row)
        }
    }
}
