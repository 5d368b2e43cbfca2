/*
 * One half of a day: DAY or NIGHT.
 */
package com.elnefen.magnumapi.network.model.unit

enum class DayPart {
    DAY,
    NIGHT
}
