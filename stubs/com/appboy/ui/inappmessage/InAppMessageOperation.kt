// Stand-in for the Braze (formerly Appboy) SDK's choice of what to do with an in-app message
// before it is shown, which no registry serves.
package com.appboy.ui.inappmessage

enum class InAppMessageOperation {
    DISPLAY_NOW
}
