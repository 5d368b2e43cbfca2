// Stand-in for the Braze (formerly Appboy) SDK's in-app message click actions, which no registry
// serves.
package com.appboy.enums.inappmessage

enum class ClickAction {
    NONE,
    URI
}
