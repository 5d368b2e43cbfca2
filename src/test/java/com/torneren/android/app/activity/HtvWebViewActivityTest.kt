package com.torneren.android.app.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.elnefen.magnumapi.network.model.config.MenuItem
import com.elnefen.magnumapi.network.model.config.MenuType
import com.torneren.android.app.R
import com.torneren.android.app.StandInRule
import com.torneren.android.app.application.Application
import com.torneren.android.app.shownTexts
import com.torneren.android.app.utils.MenuItemFinder
import com.torneren.android.app.utils.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HtvWebViewActivityTest {

    /** An activity to start screens from, as the app's menu and screens do. */
    private fun host(): android.app.Activity = standIn.buildActivity(android.app.Activity::class.java).setup().get()

    @get:Rule
    val standIn = StandInRule()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun openMenuItem(item: MenuItem): HtvWebViewActivity {
        // handleMenuItem only records a start intent here; the next line builds and sets up that
        // activity so the test gets the live screen.
        Application.INSTANCE.deeplinkSolver.handleMenuItem(host(), item)
        return standIn.buildActivity(HtvWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun `a webview menu item loads its URL under its title`() {
        // Takes the first webview item of the loaded config's menu; the !! fails the test if the
        // stub config has none.
        val item = MenuItemFinder.getFirstMenuItemOfType(Application.INSTANCE.appConfig?.menu, MenuType.webview)!!
        val web = openMenuItem(item)
        val webView = web.findViewById<WebView>(R.id.webView)
        assertEquals("https://www.news7.example/contact", shadowOf(webView).lastLoadedUrl)
        assertTrue("Contact Us" in shownTexts(web.findViewById(R.id.appbar)))
        // The screen must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)

        // back after following a link on the page goes back to the page before
        shadowOf(webView).pushEntryToHistory("https://www.news7.example/contact")
        shadowOf(webView).pushEntryToHistory("https://www.news7.example/contact/form")
        // onKeyDown must report the key as handled.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun `a page's file input gets no file when storage permission is denied`() {
        val web = openMenuItem(MenuItemFinder.getFirstMenuItemOfType(Application.INSTANCE.appConfig?.menu, MenuType.webview)!!)
        // The chrome client the activity installed on its web view is the one that handles the
        // page's file input.
        val chrome = shadowOf(web.findViewById<WebView>(R.id.webView)).webChromeClient!!
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        val given = mutableListOf<Array<Uri>?>()

        chrome.onShowFileChooser(web.findViewById(R.id.webView), { given.add(it) }, params)
        // The denial arrives with request code 10 for READ_EXTERNAL_STORAGE after the chooser was
        // shown.
        web.onRequestPermissionsResult(10, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))

        // The callback must get exactly one call, with null, so the page learns that no file was
        // chosen.
        assertEquals(listOf<Array<Uri>?>(null), given)
    }

    @Test
    fun `a menu item with only a coid shows that content's HTML`() {
        val web = openMenuItem(MenuItem(text = "Contest", coid = 7101))
        val shadow = shadowOf(web.findViewById<WebView>(R.id.webView))
        assertTrue(standIn.waitUntil { shadow.lastLoadDataWithBaseURL != null })
        assertEquals("<h1>Holiday contest rules</h1><p>Entries close on December 24.</p>", shadow.lastLoadDataWithBaseURL.data)
        // The HTML is loaded as data with the asset folder as its base URL, so relative references
        // resolve against the app's assets.
        assertEquals("file:///android_asset/", shadow.lastLoadDataWithBaseURL.baseUrl)
    }

    @Test
    fun `an unknown coid shows the error view, a non-numeric or empty one closes the screen`() {
        val web = openMenuItem(MenuItem(text = "Gone", coid = 9999))
        assertTrue(standIn.waitUntil { web.findViewById<View>(R.id.errorContainer).visibility == View.VISIBLE })

        Navigator.startWebViewActivity(host(), HtvWebViewActivity.Type.COID, "abc")
        // A non-numeric coid finishes the activity during setup.
        assertTrue(standIn.buildActivity(HtvWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().isFinishing)
        Navigator.startWebViewActivity(host(), HtvWebViewActivity.Type.URL, null)
        // A URL screen with a null URL finishes as well.
        assertTrue(standIn.buildActivity(HtvWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().isFinishing)
    }
}
