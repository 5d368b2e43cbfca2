package com.torneren.android.app.activity

import android.view.View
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
        Application.INSTANCE.deeplinkSolver.handleMenuItem(host(), item)
        return standIn.buildActivity(HtvWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun `a webview menu item loads its URL under its title`() {
        val item = MenuItemFinder.getFirstMenuItemOfType(Application.INSTANCE.appConfig?.menu, MenuType.webview)!!
        val web = openMenuItem(item)
        assertEquals("https://www.news7.example/contact", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue("Contact Us" in shownTexts(web.findViewById(R.id.appbar)))
    }

    @Test
    fun `a menu item with only a coid shows that content's HTML`() {
        val web = openMenuItem(MenuItem(text = "Contest", coid = 7101))
        val shadow = shadowOf(web.findViewById<WebView>(R.id.webView))
        assertTrue(standIn.waitUntil { shadow.lastLoadDataWithBaseURL != null })
        assertEquals("<h1>Holiday contest rules</h1><p>Entries close on December 24.</p>", shadow.lastLoadDataWithBaseURL.data)
        assertEquals("file:///android_asset/", shadow.lastLoadDataWithBaseURL.baseUrl)
    }

    @Test
    fun `an unknown coid shows the error view, a non-numeric or empty one closes the screen`() {
        val web = openMenuItem(MenuItem(text = "Gone", coid = 9999))
        assertTrue(standIn.waitUntil { web.findViewById<View>(R.id.errorContainer).visibility == View.VISIBLE })

        Navigator.startWebViewActivity(host(), HtvWebViewActivity.Type.COID, "abc")
        assertTrue(standIn.buildActivity(HtvWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().isFinishing)
        Navigator.startWebViewActivity(host(), HtvWebViewActivity.Type.URL, null)
        assertTrue(standIn.buildActivity(HtvWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().isFinishing)
    }
}
