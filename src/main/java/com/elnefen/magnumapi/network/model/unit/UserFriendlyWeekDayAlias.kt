/*
 * Lists two relative day labels and seven weekdays, with a case-insensitive lookup by name.
 */
package com.elnefen.magnumapi.network.model.unit

enum class UserFriendlyWeekDayAlias {
    TODAY,
    TOMORROW,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    companion object {
        /**
         * "friday" returns FRIDAY; any name matching no constant returns null.
         */
        fun getByName(name: String): UserFriendlyWeekDayAlias? {
            for (alias in values()) {
                if (alias.name.equals(name, ignoreCase = true)) {
                    return alias
                }
            }
            return null
        }
    }
}
