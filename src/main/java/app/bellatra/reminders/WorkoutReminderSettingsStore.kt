/*
 * Persists reminder settings in a private SharedPreferences file. load clamps stored values and
 * falls back to defaults, while save writes asynchronously through apply.
 */
package app.bellatra.reminders

import android.content.Context

class WorkoutReminderSettingsStore(context: Context) {
    private val preferences = context.getSharedPreferences("bellatra-workout-reminders", Context.MODE_PRIVATE)

    fun load(): WorkoutReminderSettings {
        // Hour and minute are clamped, so a stored 25 reads as 23. A stored "0,9,x,3" parses to
        // {3}. A missing, empty or wholly invalid list yields defaultWeekdays, so load never
        // returns an empty weekday set.
        return WorkoutReminderSettings(
            enabled = preferences.getBoolean(KEY_ENABLED, false),
            hour = preferences.getInt(KEY_HOUR, 19).coerceIn(0, 23),
            minute = preferences.getInt(KEY_MINUTE, 0).coerceIn(0, 59),
            weekdays = preferences.getString(KEY_WEEKDAYS, null)
                ?.toWeekdaySet()
                ?.takeIf { it.isNotEmpty() }
                ?: defaultWeekdays,
        )
    }

    fun save(settings: WorkoutReminderSettings) {
        preferences.edit()
            .putBoolean(KEY_ENABLED, settings.enabled)
            .putInt(KEY_HOUR, settings.hour.coerceIn(0, 23))
            .putInt(KEY_MINUTE, settings.minute.coerceIn(0, 59))
            .putString(KEY_WEEKDAYS, settings.weekdays.sorted().joinToString(","))
            .apply()
    }

    // Parses a comma-separated list, dropping entries that are not valid Calendar weekdays.
    private fun String.toWeekdaySet(): Set<Int> {
        return split(",")
            .mapNotNull { it.toIntOrNull() }
            .filter { it in weekdayRange }
            .toSet()
    }

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_HOUR = "hour"
        const val KEY_MINUTE = "minute"
        const val KEY_WEEKDAYS = "weekdays"
    }
}
