/*
 * Checks where the app starts. With no stored session it shows sign-in, and the reminder
 * notification channel already exists; once a session is saved locally, a second launch goes past
 * sign-in.
 */
package app.bellatra

import android.app.NotificationManager
import app.bellatra.core.model.AuthSession
import app.bellatra.reminders.WorkoutReminderReceiver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun `no stored session shows sign-in, a stored one goes past it`() {
        val screen = launchApp()
        screen.waitFor("Войти")
        assertTrue(screen.has("Нет аккаунта? Зарегистрироваться"))
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel(WorkoutReminderReceiver.CHANNEL_ID))

        AuthSessionStore(RuntimeEnvironment.getApplication()).save(
            AuthSession("user-1", "a@b.cd", "access", "2030-01-01T00:00:00Z", "refresh", "2030-01-01T00:00:00Z"),
        )
        val second = launchApp()
        // A fixed 200 ms idle stands in for waitFor, because the check is for a text that must
        // stay absent.
        second.idle(200)
        assertFalse(second.has("Нет аккаунта? Зарегистрироваться"))
        ComposeScreen.closeAll()
    }
}
