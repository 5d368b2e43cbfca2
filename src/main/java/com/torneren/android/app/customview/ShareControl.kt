/*
 * A RelativeLayout that inflates share_control and shows a share count and a share icon, both
 * tinted with controlsColor. setup stores the share data, fills in the count text and wires the
 * click listeners. Before setup is called, taps do nothing because mediaStub is still null. The
 * container, the icon and the count each call ViewUtils.shareOnClick with the same arguments,
 * using the "feed" source.
 */
package com.torneren.android.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.type.ContentType
import com.torneren.android.app.R
import com.torneren.android.app.utils.ViewUtils

class ShareControl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr){

    private var mediaStub: MediaStub? = null
    /**
     * 0 means the colour is unset. A styled colour that resolves to 0 is also treated as unset and
     * replaced with medium_gray.
     */
    private var controlsColor = 0
    private var shareHeadline: String? = null
    private var shareCount: String? = null
    private var meta: Meta? = null
    /**
     * Holds the ContentType enum name, or "" when the type is null.
     */
    private var shareType: String? = null

    init {
        // attrs is null when the view is built in code; the colour then stays 0 and falls back to
        // gray.
        attrs?.let {
            getAttributes(context, it)
        }
        initialize(context)
    }

    private fun getAttributes(context: Context, attrs: AttributeSet){
        context.theme.obtainStyledAttributes(attrs, R.styleable.ShareControl, 0, 0).apply {
            try {
                // The finally block recycles the TypedArray even if reading the colour throws.
                controlsColor = getColor(R.styleable.ShareControl_shareControlsColor, controlsColor)
            } finally {
                recycle()
            }
        }
    }

    private fun initialize(context: Context) {
        // Attaches the layout to this view. The findViewById calls in setup rely on the layout
        // already being inflated.
        View.inflate(context, R.layout.share_control, this)

        if (controlsColor == 0){
            controlsColor = ContextCompat.getColor(context, R.color.medium_gray)
        }

    }

    /**
     * Can be called again. It overwrites the fields and replaces the listeners, and the listeners
     * read the fields when tapped, so the latest data is always the data shared.
     */
    fun setup(mediaStub: MediaStub, shareCount: String?, headline: String?, type: ContentType?, meta: Meta?){
        this.mediaStub = mediaStub
        this.shareCount = shareCount
        this.shareHeadline = headline
        this.meta = meta
        this.shareType = type?.name ?: ""

        setupShare()
        setupOnClickListener()
    }


    private fun setupShare(){
        findViewById<TextView>(R.id.shareCountTV).text = shareCount ?: ""
        // Visibility uses isNullOrEmpty, while the description uses isNullOrBlank. For example,
        // "12" is shown with the description "Shared 12 times", while " " is shown with an empty
        // description.
        findViewById<TextView>(R.id.shareCountTV).visibility = if (!shareCount.isNullOrEmpty()) VISIBLE else GONE
        findViewById<TextView>(R.id.shareCountTV).contentDescription = if(shareCount.isNullOrBlank()) "" else "Shared $shareCount times"
        findViewById<TextView>(R.id.shareCountTV).setTextColor(controlsColor)

        findViewById<Button>(R.id.featureShareIconTV).setTextColor(controlsColor)
    }

    private fun setupOnClickListener(){
        // Child buttons consume their own taps, which is why the icon and the count get separate
        // listeners below.
        setOnClickListener {
            mediaStub?.let { stub ->
                ViewUtils.shareOnClick(context, shareHeadline, stub.share_url, "feed", shareType, stub.coid, meta)
            }
        }

        findViewById<Button>(R.id.featureShareIconTV).setOnClickListener {
            mediaStub?.let { stub ->
                ViewUtils.shareOnClick(context, shareHeadline, stub.share_url, "feed", shareType, stub.coid, meta)
            }
        }

        findViewById<TextView>(R.id.shareCountTV).setOnClickListener {
            mediaStub?.let { stub ->
                ViewUtils.shareOnClick(context, shareHeadline, stub.share_url, "feed", shareType, stub.coid, meta)
            }
        }
    }

}
