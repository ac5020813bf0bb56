/*
 * Plain reminder settings; weekdays are Calendar day constants, defaulting to Monday, Wednesday,
 * Friday.
 */
package app.bellatra.reminders

data class WorkoutReminderSettings(
    val enabled: Boolean = false,
    val hour: Int = 19,
    val minute: Int = 0,
    val weekdays: Set<Int> = defaultWeekdays,
)
