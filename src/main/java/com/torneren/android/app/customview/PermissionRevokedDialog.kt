/*
 * Shows a dialog with no title and a transparent background that cannot be cancelled, so only its
 * buttons close it. The No button just dismisses it. The Ok button opens the app's system settings
 * through Navigator and then dismisses it.
 */
package com.torneren.android.app.customview

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import com.torneren.android.app.R
import com.torneren.android.app.utils.Navigator

class PermissionRevokedDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, or requesting the window feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.modal_permissions_changed)
        setCancelable(false)

        findViewById<Button>(R.id.permissionsChangedModal_NoBt).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.permissionsChangedModal_OkBt).setOnClickListener {
            Navigator.openAppSystemSettings(context)
            dismiss()
        }
    }
}
