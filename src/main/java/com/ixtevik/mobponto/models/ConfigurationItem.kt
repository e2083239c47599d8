/*
 * Serializable pair of a string identifier and a nullable boolean setting.
 */
package com.ixtevik.mobponto.models

import java.io.Serializable

data class ConfigurationItem(
    var identifier: String? = null,
    var value: Boolean? = null
) : Serializable
