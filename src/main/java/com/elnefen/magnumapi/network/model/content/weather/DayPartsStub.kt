/*
 * Pairs a nullable time and status; Institution.dayparts holds lists of these.
 */
package com.elnefen.magnumapi.network.model.content.weather

import java.io.Serializable

data class DayPartsStub(
    val time: String?,
    val status: String?
) : Serializable
