package com.torneren.android.app.activity

import android.os.Bundle
import android.widget.Button
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.Navigator

/**
 * Shown when the app config's minimum Android version is above this app's version: the app can't
 * be used until it is updated from the store.
 */
class SunsetActivity : HTVActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sunset)
        findViewById<Button>(R.id.sunsetUpdateBt).setOnClickListener {
            Navigator.launchPlaystoreAppPage(this)
        }
    }
}
