package com.torneren.android.app.activity

import android.os.Bundle
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.Navigator

/**
 * The launcher. The Application has loaded the app config before this is created, so it goes
 * straight on to the main feed.
 */
class SplashActivity : HTVActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Navigator.startMainActivity(this)
        finish()
    }
}
