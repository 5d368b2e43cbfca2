// Stand-in for the Braze (formerly Appboy) SDK's in-app message closer, which no registry serves:
// there is never a message view to close.
package com.appboy.ui.inappmessage

class InAppMessageCloser {
    fun close(animate: Boolean) {
    }
}
