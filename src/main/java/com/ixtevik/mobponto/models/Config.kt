/*
 * Holds one named option with an on/off status and a numeric id.
 */
package com.ixtevik.mobponto.models

data class Config(
    var option: String = "",
    var status: Boolean = false,
    var id: Long? = null
)
