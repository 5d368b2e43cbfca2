// Stand-in for the Braze (formerly Appboy) SDK's in-app message button, which no registry serves.
package com.appboy.models

import android.net.Uri
import com.appboy.enums.inappmessage.ClickAction

class MessageButton(val clickAction: ClickAction, val uri: Uri)
