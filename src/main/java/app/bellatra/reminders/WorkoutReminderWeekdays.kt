/*
 * Shared weekday defaults and the valid Calendar range, Sunday (1) to Saturday (7).
 */
@file:JvmName("WorkoutReminderSettingsKt")

package app.bellatra.reminders

import java.util.Calendar

val defaultWeekdays: Set<Int> = setOf(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY)

val weekdayRange = Calendar.SUNDAY..Calendar.SATURDAY
