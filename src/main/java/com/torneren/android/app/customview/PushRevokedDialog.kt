package com.torneren.android.app.customview

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import com.torneren.android.app.R
import com.torneren.android.app.utils.Navigator

/**
 * Tells the user that weather alerts were turned off because push notifications are off in the
 * app, and offers the push settings.
 */
class PushRevokedDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.modal_push_revoked)
        setCancelable(false)

        findViewById<Button>(R.id.pushRevokedModal_NoBt).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.pushRevokedModal_OkBt).setOnClickListener {
            Navigator.startPushSettingsActivity(context)
            dismiss()
        }
    }
}
