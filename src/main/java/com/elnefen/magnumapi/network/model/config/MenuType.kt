package com.elnefen.magnumapi.network.model.config

/**
 * Menu item types, by their JSON names.
 */
enum class MenuType {
    alerts,
    closings,
    webview
}
