/*
 * Serializable wrapper that holds a mutable list of home configuration items.
 */
package com.ixtevik.mobponto.models

import java.io.Serializable

data class Configuration(
    var homeConfiguration: MutableList<ConfigurationItem>? = null
) : Serializable
