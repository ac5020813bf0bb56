package app.bellatra

import org.robolectric.RuntimeEnvironment
import app.bellatra.core.model.AuthSession
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun `J1 no stored session shows sign-in, a stored one goes past it`() {
        val screen = ComposeScreen()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.waitFor("Войти")
        assertTrue(screen.has("Нет аккаунта? Зарегистрироваться"))

        AuthSessionStore(RuntimeEnvironment.getApplication()).save(
            AuthSession("user-1", "a@b.cd", "access", "2030-01-01T00:00:00Z", "refresh", "2030-01-01T00:00:00Z"),
        )
        val second = ComposeScreen()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        second.idle(200)
        assertFalse(second.has("Нет аккаунта? Зарегистрироваться"))
    }
}
