// Kotlin extension forms of the Java helpers in this package, as the Kotlin callers import them.
package com.ixtevik.mobponto.helpers

import android.content.Context
import android.widget.ImageButton
import com.ixtevik.mobponto.models.Point
import com.ixtevik.mobponto.models.PointPhoto
import java.util.Calendar
import java.util.Date

/**
 * Each extension passes its receiver as the first argument of the matching CalendarUtils,
 * DateHelper, RecordMapper or ImageButtonUtils helper and returns that helper's result unchanged.
 */
fun Calendar.startOfDay(): Calendar = CalendarUtils.startOfDay(this)
fun Calendar.endOfDay(): Calendar = CalendarUtils.endOfDay(this)
/**
 * startDay and endDay call the same helpers as startOfDay and endOfDay, so either name gives the
 * same result.
 */
fun Calendar.startDay(): Calendar = CalendarUtils.startOfDay(this)
fun Calendar.endDay(): Calendar = CalendarUtils.endOfDay(this)
fun Calendar.startOfDayDate(): Date = CalendarUtils.startOfDayDate(this)
fun Calendar.endOfDayDate(): Date = CalendarUtils.endOfDayDate(this)
fun Calendar.isSameDay(calendar: Calendar): Boolean = CalendarUtils.isSameDay(this, calendar)
fun Calendar.isSameMonthDay(calendar: Calendar): Boolean = CalendarUtils.isSameMonthDay(this, calendar)
/**
 * isSameDayMonth calls the same CalendarUtils.isSameMonthDay as isSameMonthDay, with the receiver
 * first.
 */
fun Calendar.isSameDayMonth(calendar: Calendar): Boolean = CalendarUtils.isSameMonthDay(this, calendar)
fun Calendar.isSameYear(calendar: Calendar): Boolean = CalendarUtils.isSameYear(this, calendar)
fun Date.toCalendar(): Calendar = DateHelper.toCalendar(this)
/**
 * A computed property, so every read maps the photo again.
 */
val PointPhoto.firestoreRecord: Point get() = RecordMapper.toFirestoreRecord(this)
fun ImageButton.tintImage(context: Context, colorId: Int) = ImageButtonUtils.tintImage(this, context, colorId)
