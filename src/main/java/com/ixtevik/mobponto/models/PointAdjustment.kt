/*
 * Pairs an optional point with an optional integer adjustment type.
 */
package com.ixtevik.mobponto.models

data class PointAdjustment(
    var point: Point? = null,
    var pointAdjustmentType: Int? = null
)
