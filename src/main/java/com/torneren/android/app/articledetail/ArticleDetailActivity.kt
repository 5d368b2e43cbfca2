/*
 * Loads one content item by coid on the main dispatcher and renders it; an Image is first wrapped
 * by imageArticle so the same showContent path serves it. showContent stores the item in content,
 * which the share action and the full-screen event handler read, so both do nothing until a load
 * succeeds. The text goes through grafsToHtml into the DetailWebview, and video items, or articles
 * whose top media is video, get the player fragment instead of the header image. The event bus
 * registration spans onStart to onStop, so full-screen clicks reach the activity only while it is
 * started.
 */
package com.torneren.android.app.articledetail

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.content.Article
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.elnefen.magnumapi.network.model.content.Gallery
import com.elnefen.magnumapi.network.model.content.Graf
import com.elnefen.magnumapi.network.model.content.GraffedContent
import com.elnefen.magnumapi.network.model.content.HtmlContent
import com.elnefen.magnumapi.network.model.content.Image
import com.elnefen.magnumapi.network.model.content.Listicle
import com.elnefen.magnumapi.network.model.content.LiveVideo
import com.elnefen.magnumapi.network.model.content.Video
import com.facebook.drawee.view.SimpleDraweeView
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVContentAppbarActivity
import com.torneren.android.app.ads_analytics.storyViewedCategories
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.customview.DetailWebview
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.support.events.ClickedEnterFullscreenEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.support.events.unregisterFromEventBus
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.content.getBestCrop
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.videoplayer.fragment.HTVCoreVideoPlayerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Detail screen of one content item, loaded by the "itemId" extra: headline, byline, the text in a
 * DetailWebview, its image, video in the player fragment, and the share icon.
 */
class ArticleDetailActivity : HTVContentAppbarActivity() {

    private var content: DetailContent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        // Hidden until showContent knows whether the item has a share_url.
        setAppbarShareIconVisibility(false)

        // 0 is the default when the extra is absent, so a missing id, like any negative one,
        // closes the screen.
        val coid = intent.getIntExtra(AppConstants.BUNDLE_ARG_ITEM_ID, 0)
        if (coid <= 0) {
            Timber.tag(LOG_TAG).e("Missing item id")
            finish()
            return
        }

        // Tapping the error view retries the same coid; loadContent hides the view again before
        // the request.
        findViewById<View>(R.id.errorContainer).setOnClickListener { loadContent(coid) }
        loadContent(coid)
    }

    /**
     * Runs on the main dispatcher so the views can be changed both before and after the suspending
     * Api call.
     */
    private fun loadContent(coid: Int) = launch(Dispatchers.Main) {
        findViewById<View>(R.id.errorContainer).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        val result = Api.getInstance().getContent<Content>(coid)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // A Success whose data is a DetailContent shows as is; any other data is treated as an
        // Image and wrapped as an Article.
        when (result) {
            is Success -> showContent(result.data as? DetailContent ?: imageArticle(result.data as Image))
            is Failure -> findViewById<View>(R.id.errorContainer).visibility = View.VISIBLE
        }
    }

    private fun showContent(detail: DetailContent) {
        content = detail
        meta = detail.meta
        dataType = detail.type?.name

        detail.section?.let { setAppbarTitle(it) }
        // Shown only when share_url is non-blank.
        setAppbarShareIconVisibility(!detail.share_url.isNullOrBlank())

        findViewById<TextView>(R.id.articleHeadlineTV).text = detail.headline ?: detail.title
        findViewById<TextView>(R.id.articleDekTV).apply {
            text = detail.dek
            visibility = if (detail.dek.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        val author = detail.author
        findViewById<TextView>(R.id.articleAuthorTV).apply {
            text = author?.name
            // The click listener is set even when the name is hidden; with no author a click does
            // nothing.
            visibility = if (author?.name.isNullOrBlank()) View.GONE else View.VISIBLE
            setOnClickListener { author?.let { Navigator.startAuthorDetailActivity(context, it.uuid, it.coid) } }
        }

        // A video, or an article whose top media is one, plays in place of the image.
        val media = (detail as? Article)?.top_media ?: detail
        val isVideo = media is Video || media is LiveVideo
        // No crop is picked for video, so the image view below is hidden; for other items the crop
        // is chosen for the display width, and a null crop also hides the image.
        val crop = if (isVideo) null else detail.image.getBestCrop(ViewUtils.getDisplayDimensions(this).width)
        findViewById<SimpleDraweeView>(R.id.articleImage).let {
            it.visibility = if (crop == null) View.GONE else View.VISIBLE
            if (crop != null) ImageUtils.setImage(it, crop)
        }

        if (isVideo) {
            // replace drops any player already in the container, so a second showContent does not
            // stack players.
            val player = HTVCoreVideoPlayerFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.articleVideoContainer, player, VIDEO_FRAGMENT_TAG)
                    .commitNow()
            findViewById<View>(R.id.articleVideoContainer).visibility = View.VISIBLE
            // The player gets the whole detail item, not just its top media.
            player.loadContent(detail)
        }

        findViewById<Button>(R.id.articleGalleryBt).apply {
            // The button shows only for a Gallery; the listener re-checks the type, so a click on
            // any other item does nothing.
            visibility = if (detail is Gallery) View.VISIBLE else View.GONE
            setOnClickListener { (detail as? Gallery)?.let { Navigator.startBrowseGalleryActivity(context, it) } }
        }

        findViewById<DetailWebview>(R.id.articleWebview).renderContent(grafsToHtml(detail))

        // The item's coid, as a string, identifies the screen view.
        sendScreenViewAnalytics(detail.coid.toString())
        // Started as its own coroutine; showContent does not wait for it, and it runs only when
        // the item has meta.
        detail.meta?.let { launch { storyViewedCategories(detail.coid, it, applicationContext) } }
        // The adhesion ad is set up only when the item allows ads.
        if (detail.show_ads) setupMobileAdhesionAd()
    }

    /** An image item shows as an article: the image as its top media, its caption as the dek, its credit below. */
    private fun imageArticle(image: Image) = Article(top_media = image).apply {
        type = image.type
        coid = image.coid
        share_url = image.share_url
        section = image.section
        meta = image.meta
        headline = image.headline
        title = image.title
        dek = image.caption
        grafs = listOfNotNull(image.copyright?.let { Graf(it) })
    }

    /**
     * The text and HTML grafs of the content, one paragraph each, then a listicle's items. An image
     * item shows its title, its best crop for the screen's width and its caption.
     */
    private fun grafsToHtml(detail: DetailContent): String =
            ((detail as? GraffedContent)?.grafs.orEmpty() + (detail as? Listicle)?.items.orEmpty()).mapNotNull {
                // mapNotNull drops other item kinds and a Graf without text, e.g. [Graf("a"),
                // Graf(null)] becomes "<p>a</p>".
                when (it) {
                    is Graf -> it.text?.let { text -> "<p>$text</p>" }
                    is HtmlContent -> it.code
                    is Image -> listOfNotNull(it.title?.let { title -> "<h3>$title</h3>" },
                            it.getBestCrop(ViewUtils.getDisplayDimensions(this).width)?.url?.let { url -> "<img src=\"$url\" width=\"100%\">" },
                            it.caption?.let { caption -> "<p>$caption</p>" }).joinToString("\n")
                    else -> null
                }
            }.joinToString("\n")

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop.
        registerToEventBus()
    }

    override fun onStop() {
        // Unregisters before super.onStop, the reverse of the order in onStart.
        unregisterFromEventBus()
        super.onStop()
    }

    /** The inline player's full-screen button opens the full-screen player with this content. */
    @Subscribe
    fun onClickedEnterFullscreen(event: ClickedEnterFullscreenEvent) {
        // Opens the full content item, so the full-screen player gets the same item the inline
        // player loaded.
        content?.let { Navigator.startFullScreenVideo(this, it) }
    }

    override fun onShareClicked() {
        content?.let {
            // The headline falls back to the title, as on screen.
            ViewUtils.shareOnClick(this, it.headline ?: it.title, it.share_url, AppConstants.ACTION_SHARE_DETAIL,
                    it.type?.name, it.coid, it.meta)
        }
    }

    companion object {
        private const val VIDEO_FRAGMENT_TAG = "articleVideo"
    }
}
