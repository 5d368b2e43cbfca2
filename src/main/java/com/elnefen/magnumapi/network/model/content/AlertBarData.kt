/*
 * Carries a list of news alerts and an integer reload value; clone is the shallow Object copy, so
 * the clone shares the same alerts list.
 */
package com.elnefen.magnumapi.network.model.content

import java.io.Serializable

data class AlertBarData(
        var alerts: List<NewsAlert>,
        val reload : Int) : Serializable, Cloneable {

    public override fun clone(): Any
    {
        return super.clone()
    }

}
