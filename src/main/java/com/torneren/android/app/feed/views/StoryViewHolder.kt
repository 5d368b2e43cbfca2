/*
 * Binds one story feed item into the unit_story layout. The header shows a map, a video thumbnail
 * with a play icon, a gallery thumbnail with a slideshow icon, or a plain image. Below it come the
 * title, a timestamp shown only for recent stories, branding, an author row and share controls.
 * setupView is the entry point: it first clears listeners and optional views left by an earlier
 * binding, then each step sets up only its own views. Most taps open the detail screen through
 * Navigator, often wrapped in FeedClickListener with the feed distance and the activity's meta.
 * onViewRecycled releases the map view when the holder leaves the screen.
 */
package com.torneren.android.app.feed.views

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.GeoMap
import com.elnefen.magnumapi.network.model.content.support.AuthorStub
import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.type.ContentType
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.authorDetailsScreen.AuthorDetailActivity
import com.torneren.android.app.support.FeedClickListener
import com.torneren.android.app.utils.HtvDateUtils
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.displayBranding
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityNodeInfo
import com.torneren.android.app.utils.kotlinextensions.setVisible

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_story.view.*

// Stories published longer ago than this are shown without a timestamp.
private const val PUB_DATE_MAX_MS: Long = 60 * 60 * 2 * 1000

/**
 * LayoutContainer lets the synthetic view properties such as containerView.storyTitleTv resolve
 * against this holder's own item view.
 */
class StoryViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * The unit's media must be non-null; a story without media throws here. resetView has to run
     * before the other steps, because a reused holder would otherwise keep the previous story's
     * click listeners and visible views.
     */
    fun setupView(storyUnit: StoryUnit, activity: HTVActivity, feedDistance: Int) {
        val media = storyUnit.media!!
        resetView()
        setupShare(media)
        renderMedia(activity, media, feedDistance)
        setupTimestamp(media, activity, feedDistance)
        displayBranding(media.branding, containerView.storyBrandingTv, containerView.storyBrandingImg)
        setupBrandingAccessibility(media, activity, containerView.storyBrandingImg)
        setupAuthor(activity, media.author)
        setViewPadding(storyUnit.suppressSpace)
    }

    /**
     * A null branding text becomes an empty string in the description. A tap on the logo opens the
     * detail screen directly, without FeedClickListener.
     */
    private fun setupBrandingAccessibility(media: MediaStub, activity: HTVActivity, storyBrandingImg: SimpleDraweeView) {
        val resources = containerView.resources
        storyBrandingImg.contentDescription = resources.getString(R.string.story_branding_desc, media.branding?.text ?: "")
        storyBrandingImg.setOnClickListener { Navigator.startBrowseDetailActivity(activity, media) }
    }

    /**
     * Each render path re-shows only the views it needs, so anything hidden or unhooked here stays
     * that way unless the current story calls for it. Header image visibility is not reset here;
     * every header branch sets it itself.
     */
    private fun resetView() {
        arrayOf(
                itemView,
                containerView.storyHeaderImageContainer,
                containerView.storyHeaderOverlayIcon,
                containerView.storyAuthorNameTv,
                containerView.storyAuthorImg)
                .forEach { it.setOnClickListener(null) }
        arrayOf(
                containerView.storyHeaderOverlayIcon,
                containerView.storyBrandingTv,
                containerView.storyBrandingImg,
                containerView.story_mapView,
                containerView.imageCopyrightTv).forEach {
            it.visibility = View.GONE
        }
        containerView.storyHeaderImage.contentDescription = ""
    }

    /**
     * getDimension returns pixels as a float, and toInt truncates them. Both sides get the same
     * margin, the top gets none, and the bottom margin is dropped when the unit asks to suppress
     * spacing.
     */
    private fun setViewPadding(suppressSpace: Boolean) {
        val padding = itemView.context.resources.getDimension(R.dimen.feed_unit_margin).toInt()
        val bottomPadding = itemView.context.resources.getDimension(R.dimen.feed_unit_margin_bottom).toInt()
        itemView.setPadding(padding, 0, padding, if (suppressSpace) 0 else bottomPadding)
    }

    /**
     * Tapping the title or the timestamp opens the detail screen through one shared
     * FeedClickListener.
     */
    private fun setupTimestamp(media: MediaStub, activity: HTVActivity, feedDistance: Int) {
        val storyTimeClickListener = FeedClickListener(feedDistance, activity.meta) {
            Navigator.startBrowseDetailActivity(activity, media)
        }
        // A missing pub_date becomes 0, which hides the timestamp below.
        var pubDateMs = (media.pub_date?.time ?: 0L)
        // The cutoff is 60*60*2*1000 = 7,200,000 ms, or two hours. A story published three hours
        // ago falls past it, is reset to 0 and gets no timestamp. One published thirty minutes ago
        // keeps its time. A future date also passes this check.
        if (System.currentTimeMillis() - PUB_DATE_MAX_MS > pubDateMs) {
            pubDateMs = 0
        }
        // A SPANNABLE buffer lets spans be applied to the title text after it is set.
        containerView.storyTitleTv.setText(media.title, TextView.BufferType.SPANNABLE)
        containerView.storyTitleTv.setOnClickListener(storyTimeClickListener)
        if (pubDateMs > 0) {
            containerView.storyTime.visibility = View.VISIBLE
            containerView.storyTime.text = HtvDateUtils.toRelativeTimeText(pubDateMs).toString()
            containerView.storyTime.contentDescription = getTimestampForAccessibility(containerView.storyTime.resources, pubDateMs)
            containerView.storyTime.setOnClickListener(storyTimeClickListener)
        } else {
            containerView.storyTime.visibility = View.GONE
        }
    }

    /**
     * Builds the spoken form of the relative time, such as a phrase meaning published so long ago,
     * instead of the short visual text.
     */
    private fun getTimestampForAccessibility(resources: Resources, timestamp: Long): String {
        val pubTime = HtvDateUtils.toAccessibilityRelativeTimeText(timestamp)
        return resources.getString(R.string.published_time_ago_desc, pubTime)
    }

    private fun setupAuthor(activity: HTVActivity, author: AuthorStub?) {
        if (null == author) {
            containerView.storyAuthorInfoRow.visibility = View.GONE
        } else {
            // On an author detail screen the listener is null, so tapping the author there does
            // not open another author screen on top.
            val onClickListener: View.OnClickListener? = if (activity is AuthorDetailActivity) null else View.OnClickListener {
                Navigator.startAuthorDetailActivity(activity, author.uuid, author.coid)
            }
            containerView.storyAuthorNameTv.text = String.format(activity.getString(R.string.by_author), author.name)
            containerView.storyAuthorInfoRow.contentDescription = String.format(activity.getString(R.string.content_by_author), author.name)

            containerView.storyAuthorInfoRow.setOnClickListener(onClickListener)
            // Reports the row as a button to accessibility services, so it is announced as
            // something the user can act on.
            containerView.storyAuthorInfoRow.setAccessibilityNodeInfo {
                it.className = "android.widget.Button"
            }

            containerView.storyAuthorInfoRow.visibility = View.VISIBLE

            // The name and the avatar get the same listener as the row, so a tap on either acts
            // like a tap on the row.
            containerView.storyAuthorNameTv.setOnClickListener(onClickListener)

            ImageUtils.setImage(containerView.storyAuthorImg, author.img)
            containerView.storyAuthorImg.setOnClickListener(onClickListener)
        }
    }


    private fun setupShare(media: MediaStub) {
        containerView.shareButtonContainer.setup(media, media.share_count, media.title, media.type, null)
    }

    private fun setupImage(imageStub: ImageStub?) {
        ImageUtils.setImage(containerView.storyHeaderImage, imageStub, true)
        if (imageStub?.alt_text.isNullOrBlank()) {
            containerView.storyHeaderImage.contentDescription = itemView.context.getString(R.string.default_image_desc)
        } else {
            containerView.storyHeaderImage.contentDescription = imageStub?.alt_text
        }
        setupCopyright(imageStub?.copyright)
    }

    private fun setupCopyright(copyright: String?) {
        containerView.imageCopyrightTv.setVisible(!copyright.isNullOrBlank());
        containerView.imageCopyrightTv.text = copyright ?: ""
        containerView.imageCopyrightTv.contentDescription = String.format(
                itemView.context.getString(R.string.image_copyright_desc),
                copyright ?: "")
    }

    private fun renderMedia(activity: HTVActivity, media: MediaStub, feedDistance: Int) {
        // set click listener for root view
        val storyImageClickListener = FeedClickListener(feedDistance, activity.meta) {
            Navigator.startBrowseDetailActivity(activity, media)
        }
        // The whole card opens the detail screen, whatever kind of header it has.
        containerView.storyRoot.setOnClickListener(storyImageClickListener)
        // A map takes priority over the media type. The early return skips the video, gallery and
        // image setups completely.
        media?.map?.let {
            setupMapUI(it)
            containerView.storyHeaderImageContainer.setOnClickListener(storyImageClickListener)
            return
        }
        // set up media
        if (ContentType.video == media?.type || ContentType.livevideo == media?.type) {
            setupVideoUI(activity, media, feedDistance)
        } else if (ContentType.gallery == media?.type) {
            // For galleries the header container opens the detail screen through
            // FeedClickListener, while the overlay icon opens it directly.
            setupGalleryUI(activity, media!!)
            containerView.storyHeaderImageContainer.setOnClickListener(storyImageClickListener)
        } else {
            setupNormalImageUI(media!!)
            containerView.storyHeaderImageContainer.setOnClickListener(storyImageClickListener)
        }
    }

    private fun setupMapUI(geoMap: GeoMap) {
        containerView.storyHeaderImage.visibility = View.GONE
        setupImage(null)

        containerView.story_mapView.visibility = View.VISIBLE
        containerView.story_mapView.allowPanAndZoom = false
        containerView.story_mapView.initialize()
        containerView.story_mapView.configure(geoMap)
    }

    /**
     * Shows the thumbnail with a play icon. The icon and the header container share one
     * FeedClickListener.
     */
    private fun setupVideoUI(activity: HTVActivity, media: MediaStub, feedDistance: Int) {
        containerView.storyHeaderImage.visibility = View.VISIBLE
        setupImage(media.img)
        containerView.storyHeaderOverlayIcon.visibility = View.VISIBLE
        containerView.storyHeaderOverlayIcon.setImageResource(R.drawable.vector_play)
        containerView.storyHeaderOverlayIcon.contentDescription = activity.getString(R.string.article_video_play_bt_desc)
        // setup onClickListener
        val clickListener = FeedClickListener(feedDistance, activity.meta) {
            Navigator.startBrowseDetailActivity(activity, media)
        }
        containerView.storyHeaderOverlayIcon.setOnClickListener(clickListener)
        containerView.storyHeaderImageContainer.setOnClickListener(clickListener)
    }

    /**
     * Shows the thumbnail with a slideshow icon and its own description.
     */
    private fun setupGalleryUI(activity: HTVActivity, media: MediaStub) {
        containerView.storyHeaderImage.visibility = View.VISIBLE
        setupImage(media.img)
        containerView.storyHeaderOverlayIcon.visibility = View.VISIBLE
        containerView.storyHeaderOverlayIcon.setImageResource(R.drawable.vector_slideshow)
        containerView.storyHeaderOverlayIcon.contentDescription = activity.getString(R.string.article_gallery_open_bt_desc)
        containerView.storyHeaderOverlayIcon.setOnClickListener { Navigator.startBrowseDetailActivity(activity, media) }
    }

    /**
     * Plain header image with no overlay; the icon stays hidden from resetView.
     */
    private fun setupNormalImageUI(media: MediaStub) {
        containerView.storyHeaderImage.visibility = View.VISIBLE
        setupImage(media.img)
    }

    /**
     * The adapter must call this when the holder is recycled. The map view is cleared and
     * destroyed here, then set up again by setupMapUI the next time a map story is bound.
     */
    fun onViewRecycled() {
        containerView.story_mapView.clear()
        containerView.story_mapView.destroy()
    }

    /**
     * Runs once per holder, since the same title view is reused across bindings.
     */
    init {
        containerView.storyTitleTv.setAccessibilityInfo(true)
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): StoryViewHolder {
            val view = parent.inflate(R.layout.unit_story)
            return StoryViewHolder(view)
        }
    }
}
