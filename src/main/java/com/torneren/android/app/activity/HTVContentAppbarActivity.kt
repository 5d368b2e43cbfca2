package com.torneren.android.app.activity

import android.view.MenuItem
import android.view.View
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.customview.appbar.HTVContentAppbar

/**
 * Base of the content screens: the layout's R.id.appbar (an HTVContentAppbar) becomes the action
 * bar with an up arrow, a title and a share icon.
 */
abstract class HTVContentAppbarActivity : HTVActivity() {

    var appbar: HTVContentAppbar? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        appbar = findViewById(R.id.appbar)
        appbar?.let {
            setSupportActionBar(it)
            supportActionBar?.apply {
                setDisplayShowTitleEnabled(false)
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.logo_up_indicator)
            }
            it.findViewById<View>(R.id.appbarShareIV)?.setOnClickListener { onShareClicked() }
            it.setSaveContentIconVisibility(false)
        }
    }

    fun setAppbarTitle(title: String) {
        appbar?.setAppbarTitle(title)
    }

    fun setAppbarShareIconVisibility(isVisible: Boolean) {
        appbar?.setShareIconVisibility(isVisible)
    }

    /** Called when the share icon is tapped; screens with something to share override it. */
    protected open fun onShareClicked() {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
