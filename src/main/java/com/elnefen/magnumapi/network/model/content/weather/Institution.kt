/*
 * Every field is nullable, so absent data stays null; pub_date is a java.util.Date and dayparts
 * holds DayPartsStub entries.
 */
package com.elnefen.magnumapi.network.model.content.weather

import java.io.Serializable
import java.util.Date

data class Institution(
    val id: String?,
    val name: String?,
    val pub_date: Date?,
    val city: String?,
    val state: String?,
    val status: String?,
    val dayparts: List<DayPartsStub>?
) : Serializable
