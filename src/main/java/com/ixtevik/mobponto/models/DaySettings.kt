/*
 * Serializable schedule for one weekday: its labels, weekday number, list of time periods and
 * work-day flag.
 */
package com.ixtevik.mobponto.models

import java.io.Serializable

data class DaySettings(
    var dayOfWeek: String? = null,
    var period: String? = null,
    var workShift: String? = null,
    var weekDay: Int? = null,
    var periods: MutableList<TimePeriod>? = null,
    var isWorkDay: Boolean? = null
): Serializable
