/*
 * Binds one top story from a feed unit to a reusable RecyclerView row: title, optional timestamp,
 * author, branding, share control and one media area that shows a map, video thumbnail, gallery
 * thumbnail or plain image. setupView is the single entry point per bind; it first resets the
 * media icon and map view left over from a previous story, then fills the text parts, and sets up
 * the media area last. Most taps lead to the story detail screen through FeedClickListener built
 * from feedDistance and the activity's meta. onViewRecycled must be called when the row is
 * recycled so that the map view is cleared and destroyed.
 */
package com.torneren.android.app.feed.views

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.GeoMap
import com.elnefen.magnumapi.network.model.content.support.AuthorStub
import com.elnefen.magnumapi.network.model.content.support.BrandingStub
import com.elnefen.magnumapi.network.model.content.support.ImageStub
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.type.ContentType
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.customview.ShareControl
import com.torneren.android.app.customview.map.HTVMapView
import com.torneren.android.app.customview.sizechangedlistener.CustomConstraintLayout
import com.torneren.android.app.support.FeedClickListener
import com.torneren.android.app.utils.HtvDateUtils
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.displayBranding
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo

import kotlinx.android.extensions.LayoutContainer

/**
 * Instances are only made through create, which inflates the unit_top_story layout; the view IDs
 * used below must exist in that layout.
 */
class TopStoryViewHolder private constructor(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Runs once per holder rather than per bind, so the title button's accessibility setting
     * persists across every story shown in this row.
     */
    init {
        val titleButton: Button = containerView.findViewById(R.id.topStoryTitleTV)
        titleButton.setAccessibilityInfo(true)
    }

    companion object {
        /**
         * Max age in milliseconds of the pub date for the timestamp to be shown
         */
        private const val PUB_DATE_MAX_MS = 7200000L   //2h in ms

        fun create(parent: ViewGroup): TopStoryViewHolder {
            val inflated = parent.inflate(R.layout.unit_top_story)
            return TopStoryViewHolder(inflated)
        }
    }

    /**
     * The unit's story must be non-null, or the !! throws. Because the holder is reused, the media
     * icon and map are hidden and the icon's listener is removed before setMedia decides which of
     * them to show again.
     */
    fun setupView(unit: TopStoryUnit, activity: HTVActivity, feedDistance: Int) {
        val story = unit.story!!

        containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).visibility = View.GONE
        containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).setOnClickListener(null)
        containerView.findViewById<HTVMapView>(R.id.topStory_mapView).visibility = View.GONE

        setViewPadding()

        val branding: BrandingStub? = story.branding
        val brandingTV: TextView = containerView.findViewById(R.id.topStoryBrandingTV)
        val brandingIV: SimpleDraweeView = containerView.findViewById(R.id.topStoryBrandingIV)
        displayBranding(branding, brandingTV, brandingIV)

        // The branding image opens the detail screen directly, without a FeedClickListener, and
        // its description falls back to an empty branding text when there is no branding.
        setupBrandingAccessibility(story, activity, brandingIV)

        setupTimestamp(story, activity, feedDistance)
        setupAuthor(story.author)
        setupShare(story)
        setBrowseDetailClickListeners(activity, story, feedDistance)

        setMedia(activity, story, feedDistance)
    }

    private fun setupBrandingAccessibility(
        media: MediaStub,
        activity: HTVActivity,
        topStoryBrandingIV: SimpleDraweeView
    ) {
        val resources = containerView.resources

        topStoryBrandingIV.contentDescription = resources.getString(R.string.story_branding_desc, media.branding?.text
            ?: "")
        topStoryBrandingIV.setOnClickListener {
            Navigator.startBrowseDetailActivity(activity, media)
        }
    }

    private fun setMedia(
        activity: HTVActivity,
        mediaStub: MediaStub,
        feedDistance: Int
    ) {
        // A story counts as video when its type is video or livevideo, or when has_video is set,
        // even if its type is something else.
        val isVideo = mediaStub.type == ContentType.video
                || mediaStub.type == ContentType.livevideo
                || mediaStub.has_video

        val geoMap = mediaStub.map
        // The first match wins, so a map takes precedence over video, video over gallery, and a
        // plain image is the fallback. Example: a gallery story that carries a map shows only the
        // map.
        when {
            geoMap != null -> setupMapUI(geoMap)
            isVideo -> setupVideoUI(activity, mediaStub, feedDistance)
            ContentType.gallery == mediaStub.type -> setupGalleryUI(activity, mediaStub, feedDistance)
            else -> setupNormalImageUI(mediaStub)
        }
    }

    private fun setViewPadding() {
        // getDimension returns pixels as a Float; toInt drops the fraction. The top padding is
        // always zero.
        val margin = this.itemView.context.resources.getDimension(R.dimen.feed_unit_margin).toInt()
        val bottomMargin = this.itemView.context.resources.getDimension(R.dimen.feed_unit_margin_bottom).toInt()
        this.itemView.setPadding(margin, 0, margin, bottomMargin)
    }

    private fun setupTimestamp(mediaStub: MediaStub, activity: HTVActivity, feedDistance: Int) {
        val onContentClick = FeedClickListener(feedDistance, activity.meta) {
            Navigator.startBrowseDetailActivity(activity, mediaStub)
        }

        // pub_date must be non-null here or the !! throws. A date older than PUB_DATE_MAX_MS is
        // zeroed, which later hides the label.
        var pubDateMs = mediaStub.pub_date!!.time
        val now = System.currentTimeMillis()
        // Example: with now at 10,000,000 and pub date at 2,000,000, now minus 7,200,000 is
        // 2,800,000, which is later than the pub date, so it is zeroed; a pub date of 3,000,000
        // stays and is shown. A future date always passes.
        if (now - PUB_DATE_MAX_MS > pubDateMs) {
            pubDateMs = 0
        }

        // The title is set whether or not the timestamp is shown.
        containerView.findViewById<Button>(R.id.topStoryTitleTV).setText(mediaStub.title, TextView.BufferType.SPANNABLE)
        // The time label is shown only when the view is found and the date survived the age check;
        // it then gets relative text, a spoken description and the same detail-screen click.
        if (containerView.findViewById<TextView>(R.id.topStoryTimeTV) != null && pubDateMs > 0) {
            val timeTV = containerView.findViewById<TextView>(R.id.topStoryTimeTV)
            timeTV.visibility = View.VISIBLE
            timeTV.text = HtvDateUtils.toRelativeTimeText(pubDateMs).toString()
            timeTV.contentDescription = getTimestampForAccessibility(timeTV.resources, pubDateMs)
            timeTV.setOnClickListener(onContentClick)
        } else {
            containerView.findViewById<TextView>(R.id.topStoryTimeTV).visibility = View.GONE
        }
    }

    /**
     * Wraps the relative accessibility text from HtvDateUtils in the published_time_ago_desc
     * string.
     */
    private fun getTimestampForAccessibility(
        resources: Resources,
        timestamp: Long
    ): String {
        return resources.getString(
            R.string.published_time_ago_desc,
            HtvDateUtils.toAccessibilityRelativeTimeText(timestamp)
        )
    }

    /**
     * With no author, both the picture and the name are hidden. Otherwise both are made visible
     * again, since a previous bind may have hidden them, and both open the author detail screen
     * with the author's uuid and coid.
     */
    private fun setupAuthor(author: AuthorStub?) {
        if (author == null) {
            containerView.findViewById<SimpleDraweeView>(R.id.topStoryAuthorPicIV).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.topStoryAuthorNameTV).visibility = View.GONE
        } else {
            containerView.findViewById<SimpleDraweeView>(R.id.topStoryAuthorPicIV).visibility =
                View.VISIBLE
            containerView.findViewById<TextView>(R.id.topStoryAuthorNameTV).visibility = View.VISIBLE

            val context = this.itemView.context

            containerView.findViewById<TextView>(R.id.topStoryAuthorNameTV).apply {
                // The resource string is filled with String.format, so it must contain a single
                // placeholder for the name.
                text = context.getString(R.string.by_author).format(author.name)
                contentDescription = context.getString(R.string.content_by_author).format(author.name)
                setOnClickListener {
                    Navigator.startAuthorDetailActivity(context, author.uuid, author.coid)
                }
            }
            ImageUtils.setImage(containerView.findViewById(R.id.topStoryAuthorPicIV), author.img)
            containerView.findViewById<SimpleDraweeView>(R.id.topStoryAuthorPicIV)
                .setOnClickListener {
                    Navigator.startAuthorDetailActivity(context, author.uuid, author.coid)
                }
        }
    }

    /**
     * Passes the story along with its share count, title and type; the last argument is always
     * null here.
     */
    private fun setupShare(mediaStub: MediaStub) {
        containerView.findViewById<ShareControl>(R.id.topStoryShareContainer)
            .setup(
                mediaStub,
                mediaStub.share_count,
                mediaStub.title,
                mediaStub.type,
                null
            )
    }

    /**
     * One listener is shared by the title and the whole selector area. For video stories,
     * setupVideoUI later replaces the selector's listener with an equivalent one.
     */
    private fun setBrowseDetailClickListeners(
        activity: HTVActivity,
        mediaStub: MediaStub,
        feedDistance: Int
    ) {
        val onContentClick = FeedClickListener(feedDistance, activity.meta) {
            Navigator.startBrowseDetailActivity(activity, mediaStub)
        }

        containerView.findViewById<Button>(R.id.topStoryTitleTV).setOnClickListener(onContentClick)
        containerView.findViewById<CustomConstraintLayout>(R.id.topStorySelector).setOnClickListener(onContentClick)
    }

    /**
     * The play icon and its listeners are set only for the video and livevideo types. A story that
     * is video only through has_video keeps the icon hidden from the reset in setupView, and only
     * its image is shown.
     */
    private fun setupVideoUI(activity: HTVActivity, mediaStub: MediaStub, feedDistance: Int) {
        containerView.findViewById<SimpleDraweeView>(R.id.topStoryIV).visibility = View.VISIBLE
        setupImageAndCopyright(mediaStub.img)

        if (mediaStub.type == ContentType.video || mediaStub.type == ContentType.livevideo) {
            containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).setImageResource(R.drawable.vector_play)
            containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).contentDescription =
                activity.getString(R.string.article_video_play_bt_desc)

            val onContentClick = FeedClickListener(feedDistance, activity.meta) {
                Navigator.startBrowseDetailActivity(activity, mediaStub)
            }

            containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).setOnClickListener(onContentClick)
            containerView.findViewById<CustomConstraintLayout>(R.id.topStorySelector).setOnClickListener(onContentClick)
        }
    }

    /**
     * The slideshow icon gets its own detail-screen listener. The selector area keeps the listener
     * set earlier by setBrowseDetailClickListeners.
     */
    private fun setupGalleryUI(activity: HTVActivity, mediaStub: MediaStub, feedDistance: Int) {
        containerView.findViewById<SimpleDraweeView>(R.id.topStoryIV).visibility = View.VISIBLE
        setupImageAndCopyright(mediaStub.img)

        containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).visibility = View.VISIBLE
        containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV)
            .setImageResource(R.drawable.vector_slideshow)
        containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).contentDescription =
            activity.getString(R.string.article_gallery_open_bt_desc)

        containerView.findViewById<ImageView>(R.id.topStoryMediaIconIV).setOnClickListener(
            FeedClickListener(feedDistance, activity.meta) {
                Navigator.startBrowseDetailActivity(activity, mediaStub)
            }
        )
    }

    private fun setupNormalImageUI(mediaStub: MediaStub) {
        containerView.findViewById<SimpleDraweeView>(R.id.topStoryIV).visibility = View.VISIBLE
        setupImageAndCopyright(mediaStub.img)
    }

    private fun setupMapUI(geoMap: GeoMap) {
        setupImageAndCopyright(null)
        containerView.findViewById<HTVMapView>(R.id.topStory_mapView).visibility = View.VISIBLE
        containerView.findViewById<HTVMapView>(R.id.topStory_mapView).allowPanAndZoom = false
        containerView.findViewById<HTVMapView>(R.id.topStory_mapView).initialize()
        containerView.findViewById<HTVMapView>(R.id.topStory_mapView).configure(geoMap)
    }

    private fun setupImageAndCopyright(img: ImageStub?) {
        ImageUtils.setImage(
            containerView.findViewById(R.id.topStoryIV),
            img, true
        )

        // Blank or missing alt text falls back to default_image_desc, so the selector area always
        // ends up with a description.
        img?.alt_text?.takeIf { it.isNotBlank() }?.let {
            containerView.findViewById<CustomConstraintLayout>(R.id.topStorySelector).contentDescription = it
        } ?: run {
            containerView.findViewById<CustomConstraintLayout>(R.id.topStorySelector).contentDescription = this.itemView.context.getString(R.string.default_image_desc)
        }

        // The overlay is darker, at 70 instead of 60, when there is no image.
        val overlayBgColor = if (img == null) R.color.black_alpha_70 else R.color.black_alpha_60
        containerView.findViewById<View>(R.id.topStoryBottomBg).setBackgroundColor(
            ContextCompat.getColor(
                this.itemView.context,
                overlayBgColor
            )
        )

        val copyright = img?.copyright
        if (copyright.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.topStoryImgCopyrightTv).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.topStoryImgCopyrightTv).text = copyright
            containerView.findViewById<TextView>(R.id.topStoryImgCopyrightTv).apply {
                contentDescription = this@TopStoryViewHolder.itemView.context.getString(R.string.image_copyright_desc).format(copyright)
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Must be called from the adapter's recycle hook. clear runs before destroy, and a later map
     * bind calls initialize again on the same view.
     */
    fun onViewRecycled() {
        containerView.findViewById<HTVMapView>(R.id.topStory_mapView).clear()
        containerView.findViewById<HTVMapView>(R.id.topStory_mapView).destroy()
    }
}
