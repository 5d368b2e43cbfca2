/*
 * Searches a config menu tree depth first in pre-order: each item is tested before its subsection,
 * and the first match anywhere wins. The public lookups wrap one shared recursive search with a
 * predicate on type, endpoint, ad tag or deeplink. A null menu, or a null key, gives null.
 */
package com.torneren.android.app.utils

import com.elnefen.magnumapi.network.model.config.MenuItem
import com.elnefen.magnumapi.network.model.config.MenuType

/**
 * Looks menu items up in the app config's menu, depth first, subsections included.
 */
object MenuItemFinder {

    @JvmStatic
    fun getFirstMenuItemOfType(menu: List<MenuItem>?, type: MenuType): MenuItem? =
            findFirst(menu) { it.type == type }

    @JvmStatic
    fun getMenuItemWithMatchingEndpoint(menu: List<MenuItem>?, endpoint: String?): MenuItem? =
            endpoint?.let { findFirst(menu) { item -> item.endpoint == it } }

    @JvmStatic
    fun getMenuItemWithMatchingAdtag(menu: List<MenuItem>?, adTag: String?): MenuItem? =
            adTag?.let { findFirst(menu) { item -> item.ad_tag == it } }

    @JvmStatic
    fun getMenuItemWithMatchingDeeplink(menu: List<MenuItem>?, deeplink: String?): MenuItem? =
            deeplink?.let { findFirst(menu) { item -> item.deeplink == it } }

    private fun findFirst(menu: List<MenuItem>?, predicate: (MenuItem) -> Boolean): MenuItem? {
        menu?.forEach { item ->
            if (predicate(item)) return item
            // A match inside an earlier item's subsection beats later siblings, so for [A with
            // subsection A1, B], A1 is found before B.
            findFirst(item.subsection, predicate)?.let { return it }
        }
        return null
    }
}
