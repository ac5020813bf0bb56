/*
 * Handles the reminder alarm and the boot broadcast. On the reminder action it posts a workout
 * notification and then has WorkoutReminderScheduler arm the next alarm; after boot it only
 * re-arms. Each broadcast builds a fresh store and scheduler, so the next trigger comes from the
 * settings saved at that moment. Posting runs a permission check, then channel creation, then a
 * notification that opens MainActivity when tapped.
 */
package app.bellatra.reminders

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.bellatra.MainActivity

class WorkoutReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val store = WorkoutReminderSettingsStore(context)
        val scheduler = WorkoutReminderScheduler(context, store)

        when (intent.action) {
            ACTION_SHOW_WORKOUT_REMINDER -> {
                showWorkoutReminder(context)
                // The alarm is one-shot, so the next one is set here. This runs even when the
                // notification was skipped for lack of permission, which keeps the schedule going.
                scheduler.reschedule()
            }
            // Alarms are cleared on reboot, so they have to be set again.
            Intent.ACTION_BOOT_COMPLETED -> {
                scheduler.reschedule()
            }
        }
    }

    private fun showWorkoutReminder(context: Context) {
        if (!canShowNotifications(context)) return

        // Creating a channel whose ID already exists leaves its importance unchanged, so calling
        // this before every notify is harmless.
        createNotificationChannel(context)

        val openAppIntent = Intent(context, MainActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT reuses the single PendingIntent under this request code.
        val contentIntent = PendingIntent.getActivity(
            context,
            OPEN_APP_REQUEST_CODE,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Время тренировки")
            .setContentText("Открой BellaTra и начни сегодняшнюю тренировку в своём темпе.")
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // A fixed ID means a new reminder replaces any earlier one still showing instead of
        // stacking.
        NotificationManagerCompat.from(context).notify(WORKOUT_REMINDER_NOTIFICATION_ID, notification)
    }

    private fun canShowNotifications(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (Tiramisu); on older
        // versions posting needs no grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        const val CHANNEL_ID = "workout-reminders"
        private const val CHANNEL_NAME = "Напоминания о тренировках"
        private const val OPEN_APP_REQUEST_CODE = 1002
        private const val WORKOUT_REMINDER_NOTIFICATION_ID = 1001

        fun createNotificationChannel(context: Context) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Напоминания о запланированных тренировках"
            }
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }
}
