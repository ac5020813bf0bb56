/*
 * Arms a single wake-up alarm for the next listed weekday at the saved time, or cancels it when
 * reminders are off. Each alarm fires once, so reschedule must run again after every firing, and
 * it re-reads the store each time. Arming and cancelling build the same broadcast PendingIntent,
 * so a cancel matches the armed alarm.
 */
package app.bellatra.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar
import java.util.concurrent.TimeUnit

const val ACTION_SHOW_WORKOUT_REMINDER = "app.bellatra.reminders.SHOW_WORKOUT_REMINDER"

class WorkoutReminderScheduler(
    private val context: Context,
    private val settingsStore: WorkoutReminderSettingsStore,
) {
    private val alarmManager = context.getSystemService(AlarmManager::class.java)

    fun reschedule() {
        val settings = settingsStore.load()
        if (!settings.enabled) {
            cancel()
            return
        }

        val triggerAtMillis = nextTriggerAtMillis(settings)
        // This alarm can fire during Doze but is not exact. Setting it with the same PendingIntent
        // replaces any alarm already set for it.
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            requireNotNull(reminderPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT)),
        )
    }

    fun cancel() {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists; then no alarm was set
        // and nothing is cancelled.
        alarmManager.cancel(reminderPendingIntent(PendingIntent.FLAG_NO_CREATE) ?: return)
    }

    private fun reminderPendingIntent(flags: Int): PendingIntent? {
        val intent = Intent(context, WorkoutReminderReceiver::class.java).apply {
            action = ACTION_SHOW_WORKOUT_REMINDER
        }
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_IMMUTABLE or flags,
        )
    }

    private fun nextTriggerAtMillis(settings: WorkoutReminderSettings): Long {
        val now = Calendar.getInstance()
        val candidate = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.HOUR_OF_DAY, settings.hour)
            set(Calendar.MINUTE, settings.minute)
        }

        // Today plus the following seven days, so the same weekday next week is covered too.
        repeat(DAYS_IN_WEEK + 1) {
            val dayOfWeek = candidate.get(Calendar.DAY_OF_WEEK)
            // Example: Monday, Wednesday and Friday at 19:00, with now Wednesday 20:00. Wednesday
            // fails after(now), Thursday is not listed, and Friday 19:00 is returned.
            if (dayOfWeek in settings.weekdays && candidate.after(now)) {
                return candidate.timeInMillis
            }
            candidate.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Reached only when weekdays holds no value from 1 to 7, such as an empty set, because the
        // loop covers every weekday.
        return now.timeInMillis + TimeUnit.DAYS.toMillis(1)
    }

    private companion object {
        const val DAYS_IN_WEEK = 7
        const val REQUEST_CODE = 20260624
    }
}
