/*
 * Describes one schedule slot whose start and end stay unparsed nullable strings.
 */
package com.elnefen.magnumapi.network.model.frequency

import java.io.Serializable

data class FrequencySchedule(
    val title: String?,
    val description: String?,
    val start: String?,
    val end: String?
): Serializable
