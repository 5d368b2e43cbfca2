package com.elnefen.magnumapi.network.model.config

import java.io.Serializable

/**
 * Defines the format of menu item structure.
 *
 * @property type The menu tab type.
 * @property text The menu item name.
 * @property coid The CoreModels coid for page.
 * @property endpoint The endpoint for GET HTTP request. e.g /toronto.
 * @property deeplink The deeplink for menu item. e.g homescreen://toronto
 * @property ad_tag Ad tag for each menu item.
 * @property sales If the menu item host the Magnum Sales page.
 * @property subsection The subsection for current menu.
 */
data class MenuItem(
    var type: MenuType? = null,
    var text: String? = null,
    var coid: Int = 0,
    var endpoint: String? = null,
    var deeplink: String? = null,
    var ad_tag: String? = null,
    var sales: Boolean = false,
    var subsection: List<MenuItem>? = null
) : Serializable
