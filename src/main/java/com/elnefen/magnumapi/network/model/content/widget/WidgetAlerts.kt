/*
 * Defaults give null alerts, reload and rotate_sec of 0, and rotate false.
 */
package com.elnefen.magnumapi.network.model.content.widget

import java.io.Serializable

data class WidgetAlerts(
    val alerts: ArrayList<WidgetAlert>? = null,
    val reload: Int = 0,
    val rotate: Boolean = false,
    val rotate_sec: Int = 0
) : Serializable
