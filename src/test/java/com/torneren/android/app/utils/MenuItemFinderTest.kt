/*
 * Tests for MenuItemFinder's lookups by type, endpoint, ad tag and deeplink over a two-level menu.
 * The menu has a closings item nested under weather and another at top level, so the item each
 * lookup returns shows the order in which the menu is searched.
 */
package com.torneren.android.app.utils

import com.elnefen.magnumapi.network.model.config.MenuItem
import com.elnefen.magnumapi.network.model.config.MenuType
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class MenuItemFinderTest {

    private val radar = MenuItem(text = "Radar", endpoint = "weather-radar", ad_tag = "weather/radar", deeplink = "native/weather/radar")
    /**
     * Shares type and endpoint with the top-level closings item, but comes earlier in a
     * depth-first search.
     */
    private val closingsInWeather = MenuItem(type = MenuType.closings, text = "Closings (weather)", endpoint = "closings")
    private val weather = MenuItem(text = "Weather", endpoint = "weather", subsection = listOf(radar, closingsInWeather))
    private val closings = MenuItem(type = MenuType.closings, text = "Closings", endpoint = "closings")
    private val menu = listOf(weather, closings)

    @Test
    fun `items are found depth first, subsections before later items`() {
        // The nested item wins over the later top-level one for both type and endpoint.
        assertSame(closingsInWeather, MenuItemFinder.getFirstMenuItemOfType(menu, MenuType.closings))
        assertSame(closingsInWeather, MenuItemFinder.getMenuItemWithMatchingEndpoint(menu, "closings"))
        // A parent that matches is returned before its subsection is searched.
        assertSame(weather, MenuItemFinder.getMenuItemWithMatchingEndpoint(menu, "weather"))
        assertSame(radar, MenuItemFinder.getMenuItemWithMatchingAdtag(menu, "weather/radar"))
        assertSame(radar, MenuItemFinder.getMenuItemWithMatchingDeeplink(menu, "native/weather/radar"))
    }

    @Test
    fun `no menu, no key or no match finds nothing`() {
        assertNull(MenuItemFinder.getFirstMenuItemOfType(null, MenuType.alerts))
        // No item of this type exists at any level.
        assertNull(MenuItemFinder.getFirstMenuItemOfType(menu, MenuType.alerts))
        // a null key does not match the items that have no deeplink
        assertNull(MenuItemFinder.getMenuItemWithMatchingDeeplink(menu, null))
        assertNull(MenuItemFinder.getMenuItemWithMatchingEndpoint(menu, "sports"))
    }
}
