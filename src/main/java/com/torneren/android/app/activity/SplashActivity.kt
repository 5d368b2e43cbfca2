package com.torneren.android.app.activity

import android.os.Bundle
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.Navigator

/**
 * The launcher. The Application has loaded the app config before this is created, so it goes
 * straight on to the main feed, unless that config no longer supports this version: the
 * Application has then opened the sunset screen instead.
 */
class SplashActivity : HTVActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val configManager = app.appConfigManager
        if (configManager?.config?.let { configManager.isAppVersionSupported(it) } != false) {
            Navigator.startMainActivity(this)
        }
        finish()
    }
}
