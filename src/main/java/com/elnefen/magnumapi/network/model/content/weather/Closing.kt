/*
 * Groups a list of Institution records under one Char, all Java-serializable.
 */
package com.elnefen.magnumapi.network.model.content.weather

import java.io.Serializable

data class Closing(
    val letter: Char,
    val institutions: List<Institution>
) : Serializable
