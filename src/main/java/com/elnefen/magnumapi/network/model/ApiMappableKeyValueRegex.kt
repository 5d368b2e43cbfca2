/*
 * Parses a selector of the form {field=value} into its field and value, and gives null for any
 * other input.
 */
package com.elnefen.magnumapi.network.model

internal data class ApiMappableKeyValueRegex(val input: String, val field: String, val value: String) {
    companion object {
        /**
         * Both groups are greedy, so "{a=b=c}" gives field "a=b" and value "c".
         */
        val PATTERN = "\\{(.+)=(.+)\\}".toRegex()

        fun executeRegex(input: String): ApiMappableKeyValueRegex? {
            val match = PATTERN.matchEntire(input) ?: return null
            if (match.groupValues.size != 3) return null
            val (whole, field, value) = match.groupValues
            return ApiMappableKeyValueRegex(whole, field, value)
        }
    }
}
