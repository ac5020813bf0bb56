/*
 * Covers workout reminders from the settings screen down to alarms and notifications. It tests the
 * permission flow and the saved schedule through the UI, the broadcast that posts a notification
 * and sets the next alarm, the choice of the next trigger, and lenient reading of stored settings.
 * Assertions read the next alarm from Robolectric's shadow AlarmManager and the saved values from
 * the settings store. One test changes the default time zone, so @After restores it along with
 * closing screens.
 */
package app.bellatra

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import app.bellatra.reminders.ACTION_SHOW_WORKOUT_REMINDER
import app.bellatra.reminders.WorkoutReminderScheduler
import app.bellatra.reminders.WorkoutReminderSettings
import app.bellatra.reminders.WorkoutReminderSettingsStore
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow AlarmManager records scheduled alarms without firing them, so tests can inspect
     * the next one.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val store = WorkoutReminderSettingsStore(app)
    /**
     * Captured when the test instance is created, before any test changes the zone.
     */
    private val defaultTimeZone = TimeZone.getDefault()

    @After
    fun restoreTimeZone() {
        ComposeScreen.closeAll()
        TimeZone.setDefault(defaultTimeZone)
    }

    /**
     * Turns the next alarm's trigger time into a Calendar in the current default zone, so hour and
     * weekday read as local time.
     */
    private fun nextAlarm(): Calendar? = alarms.peekNextScheduledAlarm()?.let { alarm ->
        Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
    }

    @Test
    fun `reminders ask for the permission, save their time and days, set and cancel the alarm`() {
        val backend = startBackend()
        try {
            readyUserWithPlan()
            val screen = launchApp()
            screen.waitFor("Начать тренировку")
            screen.click("Напоминания")
            val activity = screen.activity!!.get() as Activity

            // The first switch-on, with the permission not yet granted, must ask for
            // POST_NOTIFICATIONS instead of enabling.
            screen.toggle()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // Delivers a denial to the activity directly, as the system would after the dialog.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            screen.waitFor("Без разрешения Android не покажет уведомление")
            assertFalse(store.load().enabled)
            assertNull(nextAlarm())

            // Allowed later in the system settings: switching on asks no more.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            screen.toggle()
            screen.waitFor("Напоминания включены")
            screen.type("Часы", "7")
            screen.type("Минуты", "30")
            // Tapping days toggles them. After Mon and Wed are turned off, tapping Fri would leave
            // no day, so it is refused and Fri stays on. Tapping Sat then adds Saturday, giving
            // the Friday and Saturday checked below.
            screen.click("Пн")
            screen.click("Ср")
            screen.click("Пт")
            screen.waitFor("Оставь хотя бы один день для напоминания")
            screen.click("Сб")
            assertEquals(WorkoutReminderSettings(true, 7, 30, setOf(Calendar.FRIDAY, Calendar.SATURDAY)), store.load())
            val alarm = nextAlarm()!!
            assertEquals(listOf(7, 30), listOf(alarm.get(Calendar.HOUR_OF_DAY), alarm.get(Calendar.MINUTE)))
            assertTrue(alarm.get(Calendar.DAY_OF_WEEK) in setOf(Calendar.FRIDAY, Calendar.SATURDAY))
            // The next alarm falls within the coming seven days, since one of two chosen weekdays
            // is always that close.
            assertTrue(alarm.timeInMillis - System.currentTimeMillis() in 0..TimeUnit.DAYS.toMillis(7))

            // A third toggle switches reminders off, which must clear both the stored flag and the
            // alarm.
            screen.toggle()
            screen.waitFor("Напоминания выключены")
            assertFalse(store.load().enabled)
            assertNull(nextAlarm())
        } finally {
            backend.stop()
        }
    }

    @Test
    fun `the alarm shows a notification that opens the app and sets the next alarm, a boot sets it again`() {
        store.save(WorkoutReminderSettings(enabled = true))
        // Exactly one receiver in the app handles the reminder action, so the broadcasts below
        // reach it.
        assertEquals(1, app.packageManager.queryBroadcastReceivers(Intent(ACTION_SHOW_WORKOUT_REMINDER).setPackage(app.packageName), 0).size)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun alarmFires() {
            app.sendBroadcast(Intent(ACTION_SHOW_WORKOUT_REMINDER).setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Without the permission no notification appears, yet the next alarm is still set.
        alarmFires()
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(nextAlarm() != null)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        alarmFires()
        val notification = notifications.allNotifications.single()
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        assertTrue(nextAlarm() != null)

        // After cancelling, BOOT_COMPLETED must set the alarm again from the stored enabled
        // settings.
        WorkoutReminderScheduler(app, store).cancel()
        assertNull(nextAlarm())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(nextAlarm() != null)
    }

    @Test
    fun `the next trigger is later today, next week once today's time has passed, or the next chosen day`() {
        // A zone where it is now between 10:00 and 11:00, so 23:59 is still ahead today and 00:00 is past.
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Picks the whole-hour offset at which local time is 10:xx. With a UTC hour of 15, (10 -
        // 15 + 24) % 24 gives 19, so the zone becomes GMT-5. With a UTC hour of 3 the result is 7,
        // giving GMT+7.
        val offset = (10 - utcHour + 24) % 24
        // Offsets above 14 do not exist as positive zones, so the equivalent negative one (24 -
        // offset) is used.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (if (offset <= 14) "+$offset" else "-${24 - offset}")))
        val today = Calendar.getInstance()
        val scheduler = WorkoutReminderScheduler(app, store)
        fun triggerFor(hour: Int, minute: Int, weekdays: Set<Int>): Calendar {
            store.save(WorkoutReminderSettings(true, hour, minute, weekdays))
            scheduler.reschedule()
            return nextAlarm()!!
        }
        fun daysAfterToday(calendar: Calendar) =
            TimeUnit.MILLISECONDS.toDays(calendar.timeInMillis - (today.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis)

        val todayOnly = setOf(today.get(Calendar.DAY_OF_WEEK))
        assertEquals(0, daysAfterToday(triggerFor(23, 59, todayOnly)))
        assertEquals(7, daysAfterToday(triggerFor(0, 0, todayOnly)))
        // Calendar weekdays run 1 (Sunday) to 7, and this adds two days with wrap-around. Friday
        // (6) becomes 7 % 7 + 1 = 1 (Sunday), and Saturday (7) becomes 2 (Monday).
        val inTwoDays = (today.get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1
        assertEquals(2, daysAfterToday(triggerFor(0, 0, setOf(inTwoDays))))
    }

    @Test
    fun `stored weekdays are parsed leniently and the hour and minute clamped`() {
        // Hour 31 is clamped to 23 and minute -5 to 0. In the day list, spaces are trimmed, 9 and
        // x are dropped, and Monday (2) and Saturday (7) remain. With "enabled" never written, it
        // reads as false.
        app.getSharedPreferences("bellatra-workout-reminders", 0).edit()
            .putInt("hour", 31).putInt("minute", -5).putString("weekdays", "2, 9,x,7").commit()
        assertEquals(WorkoutReminderSettings(false, 23, 0, setOf(Calendar.MONDAY, Calendar.SATURDAY)), store.load())
        // When no stored weekday is valid, loading falls back to Monday, Wednesday and Friday.
        app.getSharedPreferences("bellatra-workout-reminders", 0).edit().putString("weekdays", "0,8").commit()
        assertEquals(setOf(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY), store.load().weekdays)
    }
}
