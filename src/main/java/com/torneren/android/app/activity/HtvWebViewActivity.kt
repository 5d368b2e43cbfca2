/*
 * Shows web content in a WebView from one of three intent sources: a URL to load, raw HTML, or a
 * numeric coid whose HTML is fetched through Api and then shown the same way as raw HTML. onCreate
 * reads the extras, rejects blank or unknown input, configures the WebView, and then dispatches to
 * the matching handler; an optional ad tag builds ad metadata and an adhesion ad. When the page
 * opens a file input, the chrome client stores its callback. The user then picks camera, video or
 * file from a dialog, after a storage permission check, and onActivityResult turns the outcome
 * into a Uri for that callback. The callback, the photo and video paths, content and contentType
 * are shared state that these steps read and overwrite in order.
 */
package com.torneren.android.app.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.mapContents
import com.elnefen.magnumapi.network.model.content.HtmlContent
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.R
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.support.LinkWebViewClient
import com.torneren.android.app.utils.DataUtils
import com.torneren.android.app.utils.MediaUtils
import com.torneren.android.app.utils.NetworkUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo

import java.io.File
import java.io.IOException
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class HtvWebViewActivity : HTVContentAppbarActivity() {

    /**
     * Holds the URL, the HTML, or the coid as text, depending on contentType; after a successful
     * coid fetch it is replaced by the fetched HTML.
     */
    private lateinit var content: String
    /**
     * A successful coid fetch switches this to HTML, so later code such as onKeyDown sees HTML
     * rather than COID.
     */
    private lateinit var contentType : Type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webview)
        setAppbarShareIconVisibility(false)

        intent.getStringExtra("appBarTitle")?.takeIf(String::isNotBlank)?.let {
            this.setAppbarTitle(it)
        }

        // Default value; a successful coid fetch overwrites it with the fetched content's type
        // name.
        dataType = "channel"
        content = intent.getStringExtra("webLinkContent") ?: ""
        contentType = intent.getSerializableExtra("arg_type") as? Type ?: Type.UNKNOWN

        // ensure necessary intent data is there before continuing
        if (content.isBlank()) {
            Timber.tag(LOG_TAG).e("Missing necessary intent data")
            finish()
            return
        }

        // Each accepted type configures the WebView before loading, so the chrome client and
        // settings are in place for the first page; UNKNOWN, or a value that was not a Type,
        // closes the activity.
        when (contentType) {
            Type.URL -> {
                setupWebview()
                handleUrlContent()
            }
            Type.HTML -> {
                setupWebview()
                handleHtmlContent()
            }
            Type.COID -> {
                setupWebview()
                handleCoidContent()
            }
            else -> {
                Timber.tag(LOG_TAG).e("Missing content type")
                finish()
                return
            }
        }

        // This runs after the content is dispatched, so contentType is already set when initMeta
        // reads it.
        val adTag = intent.getStringExtra("adTag")
        if(adTag.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.ad_frag_container).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ad_frag_container).visibility = View.VISIBLE
            initMeta(adTag)
            setupMobileAdhesionAd()
        }
    }

    private fun handleUrlContent() {
        // The client gets the progress bar and error container, which it presumably toggles while
        // pages load.
        findViewById<WebView>(R.id.webView).webViewClient = LinkWebViewClient(content, findViewById(R.id.progressBar), findViewById(R.id.errorContainer))

        // Tapping the error view retries only when a connection exists; otherwise the tap does
        // nothing and the error stays visible.
        findViewById<RelativeLayout>(R.id.errorContainer).setOnClickListener {
            if (NetworkUtils.isConnected(this)) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.errorContainer).visibility = View.GONE
                findViewById<WebView>(R.id.webView).loadUrl(content)
            }
        }

        // Analytics are sent only when the page is actually requested; offline, the error
        // container is shown instead.
        if (NetworkUtils.isConnected(this)) {
            sendScreenViewAnalytics()
            findViewById<WebView>(R.id.webView).loadUrl(content)
        } else {
            nothingToShow()
        }
    }

    private fun handleHtmlContent() {
        // Relative references in the HTML resolve against the app's asset folder; no history URL
        // is recorded.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("file:///android_asset/", content, "text/html","UTF-8", null)
        sendScreenViewAnalytics()
    }

    private fun handleCoidContent() {
        // Any text that is not a plain integer, for example "12a" or a number beyond Int range,
        // yields null and closes the activity.
        val coid = content.toIntOrNull()
        if (coid == null) {
            Timber.tag(LOG_TAG).e("Non integer coid received")
            finish()
            return
        }

        // An empty string is passed because no URL exists for coid content; the page arrives as
        // HTML later.
        findViewById<WebView>(R.id.webView).webViewClient = LinkWebViewClient(
            "",
            findViewById(R.id.progressBar),
            findViewById(R.id.errorContainer)
        )

        findViewById<RelativeLayout>(R.id.errorContainer).setOnClickListener {
            fetchHtmlContentAndDisplay(coid)
        }

        //initial load of data
        fetchHtmlContentAndDisplay(coid)
    }

    /**
     * Runs on the main dispatcher so the view changes and the WebView load happen on the UI
     * thread; it is used both for the first load and for each tap on the error view.
     */
    private fun fetchHtmlContentAndDisplay (coid: Int) = launch(Dispatchers.Main) {
        findViewById<RelativeLayout>(R.id.errorContainer).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // On success the fetched HTML, meta and type replace the activity's state, and the content
        // is rendered through the same path as HTML intents; on failure the error container stays
        // up for a retry.
        Api.getInstance().getContentFromCacheOrPut(coid).mapContents { it as HtmlContent }.let {
            when (it) {
                is Success -> {
                    it.data.apply {
                        // Missing HTML code becomes an empty string, which loads a blank page
                        // rather than failing.
                        content = code.orEmpty()
                        contentType = Type.HTML
                        this@HtvWebViewActivity.meta = this.meta
                        dataType = type?.name
                    }
                    handleHtmlContent()

                    // API content loaded, ensure the ad loads
                    mobileAdhesionFragment?.loadAdIfMetaIsReady()
                }
                is Failure -> {
                    nothingToShow()
                }
            }
        }
    }

    private fun initMeta(adTag: String?) {
        // The ad tag is placed in two positions of an otherwise empty Meta; for coid content this
        // Meta is later replaced by the one from the API.
        val meta = Meta(null, null, adTag, null,null, null,null,null,null,null,null,adTag,null,null,null,null,null,null)
        if(contentType == Type.URL)
            // Only URL pages get a screen name, built from the raw URL: a URL u becomes
            // "/BrowserView/u".
            meta.analytics_screenname = "/BrowserView/$content"
        this.meta = meta
    }

    private fun setupWebview() {
        // Returning true from onShowFileChooser tells the WebView that the app owns the request
        // and will answer the callback later.
        findViewById<WebView>(R.id.webView).webChromeClient =
                object : WebChromeClient() {
                    // features required to use the FileChooser from web content
                    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {

                        // Double check that we don't have any existing callbacks
                        mFilePathCallback?.onReceiveValue(null)
                        // Any earlier pending callback is answered with null first, so only one
                        // chooser request is pending at a time.
                        mFilePathCallback = filePathCallback
                        showDialogPickerIfHasPermissions()
                        return true
                    }
                }

        // Content and file access are on for the app, but pages loaded from file URLs get no
        // access to other files or origins, and HTTP resources inside HTTPS pages are blocked.
        findViewById<WebView>(R.id.webView).settings.let {
            it.allowFileAccess = true
            it.allowContentAccess = true
            it.domStorageEnabled = true
            it.javaScriptCanOpenWindowsAutomatically = true
            it.setGeolocationEnabled(true)
            it.allowFileAccessFromFileURLs = false
            it.allowUniversalAccessFromFileURLs = false

            // Could be more specific to API 23. Api 24 deprecated API.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below API 24 geolocation needs a storage path, built inside the app's files
                // directory.
                it.setGeolocationDatabasePath("${filesDir.path}/${getString(R.string.api_station)}")
            }

            it.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Third-party cookies are accepted for this WebView only.
            CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById(R.id.webView), true)

            try {
                it.javaScriptEnabled = true
            } catch (ex: Exception) {
                Timber.tag(LOG_TAG).e(ex, "Error enabling JavaScript")
            }
        }

        // make the webview focusable so that show/hide keypad when clicking on a text field works
        findViewById<WebView>(R.id.webView).requestFocus(View.FOCUS_DOWN)

        // Returning false leaves the event to the WebView, so taps still reach the page after
        // focus is requested.
        findViewById<WebView>(R.id.webView).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!v.hasFocus()) {
                    v.requestFocus()
                }
            }
            false
        }
    }

    private fun showDialogPickerIfHasPermissions() {
        // Both read and write storage must be granted; otherwise the request is made and
        // onRequestPermissionsResult continues the flow.
        if (DataUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && DataUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showDialogPicker()
        } else {
            askForPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_EXTERNAL_FILE)
        }
    }

    private fun showDialogPicker() {
        // No dialog is shown for an activity that is already finishing.
        if (isFinishing) {
            return
        }


        TextView(this).apply {
            // title is added as a custom view
            val titlePadding = resources?.displayMetrics?.density?.let {density ->
                (15 * density).toInt()
            } ?: 20
            setPadding(titlePadding, titlePadding, titlePadding, titlePadding)
            textSize = 18.0f
            setTextColor(Color.BLACK)
            setText(R.string.file_picker_intent_title)
            setAccessibilityInfo(true);
        }.let { title ->
            val items = MutableList<CharSequence>(3) {""}.also {
                it[0] = getString(R.string.take_pic_title)
                it[1] = getString(R.string.take_vid_title)
                it[2] = getString(R.string.pick_file_title)
            }.toTypedArray()

            AlertDialog.Builder(this).apply {
                this.setCustomTitle(title)
                this.setItems(items,
                    DialogInterface.OnClickListener { di, i ->
                        try {
                            when (items[i].toString()) {
                                getString(R.string.take_pic_title) -> {
                                    val takePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    // The file is created before the camera starts, and its path
                                    // is stored so onActivityResult can report it; the same holds
                                    // for video.
                                    val file = createImageFile()
                                    photoPath = file.absolutePath
                                    takePhoto.setExtraOutputUri(file)
                                    startActivityForResult(takePhoto, PICTURE_REQUEST_CODE)
                                }
                                getString(R.string.take_vid_title) -> {
                                    val takeVideo = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                    val file = createVideoFile()
                                    videoPath = file.absolutePath
                                    takeVideo.setExtraOutputUri(file)
                                    startActivityForResult(takeVideo, VIDEO_REQUEST_CODE)
                                }
                                getString(R.string.pick_file_title) -> {
                                    val pickFile = Intent(Intent.ACTION_GET_CONTENT)
                                    pickFile.addCategory(Intent.CATEGORY_OPENABLE)
                                    pickFile.type = "*/*"
                                    pickFile.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES)
                                    startActivityForResult(Intent.createChooser(pickFile, "Select File"), FILE_CHOOSER_REQUEST_CODE)
                                }
                            }
                        } catch (ex: Exception) {
                            // Any failure, such as an IOException from creating the file, answers
                            // the page callback with null so the file input is not left waiting.
                            Timber.tag(this@HtvWebViewActivity.LOG_TAG).e(ex, "Dialog clicked title: $i")
                            uploadResults(null, null, FILE_CHOOSER_REQUEST_CODE)
                        }
                    })
                // Cancelling the dialog is routed through onActivityResult with RESULT_CANCELED,
                // which gives a null path and answers the callback with null.
                this.setOnCancelListener(DialogInterface.OnCancelListener { di ->
                    onActivityResult(FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null)
                })
            }.create().apply {
                show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are left to the superclass alone.
        if (requestCode == PICTURE_REQUEST_CODE || requestCode == VIDEO_REQUEST_CODE || requestCode == FILE_CHOOSER_REQUEST_CODE) {
            var path: String? = null
            // Any result other than OK keeps the path null, so the page receives no file.
            if (resultCode == Activity.RESULT_OK) {
                path = when (requestCode) {
                    PICTURE_REQUEST_CODE -> photoPath
                    VIDEO_REQUEST_CODE -> videoPath
                    FILE_CHOOSER_REQUEST_CODE -> data?.dataString
                    else -> {
                        null
                    }
                }
            }
            uploadResults(data, path, requestCode)
        }
    }

    /**
     * Turns a path into the single-item Uri array the WebView expects and clears the callback so
     * it is answered at most once; a null or blank path answers with null.
     */
    private fun uploadResults(data: Intent?, path: String?, requestCode: Int) {
        if (mFilePathCallback == null) {
            // No callbacks currently available. Bail.
            return
        }
        try {
            val filePath =  if (path?.isNotBlank() == true) {
                if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                    "file://${MediaUtils.getPath(this@HtvWebViewActivity, data?.data)}"
                } else {
                    "file:$path"
                }
            } else {
                null
            }

            val imageUri = if (filePath != null) arrayOf(Uri.parse(filePath)) else null
            mFilePathCallback?.onReceiveValue(imageUri)
            mFilePathCallback = null
        } catch (ex: Exception) {
            Timber.tag(LOG_TAG).e(ex, "File path to upload error")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first grant result decides whether the picker opens.
            PERMISSION_REQUEST_EXTERNAL_FILE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDialogPicker()
            } else {
                // permission denied: the page's file input gets no file
                Timber.tag(LOG_TAG).i("Permission denied.")
                uploadResults(null, null, FILE_CHOOSER_REQUEST_CODE)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // A random UUID keeps names distinct; createTempFile also adds its own random characters
        // before ".jpg".
        val imageFileName = "image-" + UUID.randomUUID().toString()
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level, and its result is not checked;
            // createTempFile then throws if the directory is still missing.
            storageDir.mkdir()
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    @Throws(IOException::class)
    private fun createVideoFile(): File {
        val videoFileName = "vid-" + UUID.randomUUID().toString()
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        if (!storageDir.exists()) {
            storageDir.mkdir()
        }
        return File.createTempFile(videoFileName, ".mp4", storageDir)
    }

    /**
     * If there is no data to show (no url content and no coid content)
     *  then show the website is unavailable
     */
    private fun nothingToShow() {
        findViewById<RelativeLayout>(R.id.errorContainer).visibility = View.VISIBLE
    }

    /**
     * Home closes the activity, and the item is still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else              -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only URL pages step back through WebView history; HTML and coid pages leave the back key
        // to the superclass, as does any page with no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            return when {
                // go back to the previous page of the web view's history
                contentType == Type.URL -> {
                    findViewById<WebView>(R.id.webView).goBack()
                    true
                }
                (contentType == Type.HTML || contentType == Type.COID) -> {
                    // just go back
                    super.onKeyDown(keyCode, event)
                }
                else -> {
                    super.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The pending file-input callback from the page; null means no request is waiting.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set just before the camera starts and read when its result returns.
     */
    private var photoPath: String? = null
    private var videoPath: String? = null

    /**
     * The camera app receives a FileProvider content Uri for the file, plus grant flags so it can
     * write the capture there.
     */
    private fun Intent.setExtraOutputUri (file: File) = this
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@HtvWebViewActivity, "com.elnefen.android.wptz.fileprovider", file))
            .apply {
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

    private val MIME_TYPES = arrayOf("image/*", "video/*", "audio/*")

    enum class Type {
        /**
         * URL type uses a full URL to display content via an external WebView UI
         */
        URL,

        /**
         * COID type uses coid to fetch html data from the API to display within UI
         */
        COID,

        /**
         * HTML type displays actual HTML content within a UI without making an API call
         */
        HTML,

        /**
         * Missing/Invalid type
         */
        UNKNOWN
    }

    companion object {
        /**
         * The three request codes must differ so onActivityResult can tell which source returned.
         */
        private const val FILE_CHOOSER_REQUEST_CODE = 7
        private const val PICTURE_REQUEST_CODE = 8
        private const val VIDEO_REQUEST_CODE = 9
    }
}
