/*
 * Holds an alert list and a reload value, both nullable.
 */
package com.elnefen.magnumapi.network.dewy

data class AlertBarResponse(
    val alerts: List<NewsAlertResponse>?,
    val reload: Int?,
)
