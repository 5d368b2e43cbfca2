/*
 * The nowcast modes live, demand and upcoming, named in lowercase.
 */
package com.elnefen.magnumapi.network.model.type

enum class NowcastMode {
    live,
    demand,
    upcoming
}
