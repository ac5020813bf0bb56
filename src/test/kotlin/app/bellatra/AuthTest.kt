package app.bellatra

import app.bellatra.core.network.RetrofitAuthRepository
import app.bellatra.stub.StandInBackend
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val clock = AtomicLong(System.currentTimeMillis())
    /**
     * Passing clock::get lets the backend read the current value on each use, so addAndGet below
     * shifts the backend's time.
     */
    private val backend: StandInBackend = startBackend(clock = clock::get)

    @After
    fun stopBackend() {
        // Screens are closed before the backend stops.
        ComposeScreen.closeAll()
        backend.stop()
    }

    private fun ComposeScreen.fillSignIn(email: String, password: String) {
        waitFor("Войти")
        type("Email", email)
        type("Пароль", password)
    }

    @Test
    fun `sign in saves the session and goes on, a wrong password shows the server's message`() {
        val registered = registerAndStore()
        // Clearing the stored session leaves a registered account but starts the app signed out.
        AuthSessionStore(RuntimeEnvironment.getApplication()).clear()

        val screen = launchApp()
        screen.fillSignIn("anna@bellatra.test", "wrong-password")
        screen.click("Войти")
        screen.waitFor("Неверный email или пароль.")
        // A refused sign-in must not store anything.
        assertNull(storedSession())

        screen.type("Пароль", "secret-1")
        screen.click("Войти")
        screen.waitFor("Анкета")
        assertEquals(registered.userId, storedSession()?.userId)
    }

    @Test
    fun `a malformed email is refused before any call`() {
        val screen = launchApp()
        screen.fillSignIn("not-an-email", "secret-1")
        screen.click("Войти")
        screen.waitFor("Введите корректный email.")
        assertNull(storedSession())
    }

    @Test
    fun `register with an invite code creates the account and its session`() {
        val screen = launchApp()
        screen.fillSignIn("new@bellatra.test", "secret-1")
        screen.click("Нет аккаунта? Зарегистрироваться")
        screen.type("Логин", "an")
        screen.click("Зарегистрироваться")
        // A two-character login is below the minimum of 3, so the form stays on registration with
        // this message.
        screen.waitFor("Логин должен быть не короче 3 символов.")

        screen.type("Логин", "anna")
        screen.click("Зарегистрироваться")
        // The invite code is typed only after a valid login was submitted, and a wrong code leaves
        // no session.
        screen.type("Инвайт-код", "WRONG")
        screen.click("Зарегистрироваться")
        screen.waitFor("Неверный инвайт-код.")
        assertNull(storedSession())

        screen.type("Инвайт-код", "BELLA-START")
        screen.click("Зарегистрироваться")
        screen.waitFor("Анкета")
        assertEquals("new@bellatra.test", storedSession()?.email)
    }

    @Test
    fun `the admin e-mail from the backend's settings registers with an empty code`() {
        val screen = launchApp()
        screen.fillSignIn("admin@bellatra.local", "secret-1")
        screen.click("Нет аккаунта? Зарегистрироваться")
        screen.click("Зарегистрироваться")
        screen.waitFor("Инвайт-код")
        screen.click("Зарегистрироваться")
        screen.waitFor("Анкета")
        assertEquals("admin@bellatra.local", storedSession()?.email)
    }

    @Test
    fun `an expired access token is refreshed once and the call goes through with the new session`() {
        val original = registerAndStore()
        // Moving the backend's clock 16 minutes ahead expires the stored access token. The
        // session's refresh token must still be accepted.
        clock.addAndGet(16 * 60 * 1000L)

        val screen = launchApp()
        screen.waitFor("Сохранить анкету")
        // The profile loaded without an error, so the retried call went through after the refresh.
        assertTrue(!screen.has("Не удалось загрузить профиль"))
        val renewed = storedSession()!!
        assertNotEquals(original.accessToken, renewed.accessToken)
        assertNotEquals(original.refreshToken, renewed.refreshToken)
        // Refresh tokens rotate: the spent one is refused from now on.
        val reuse = runCatching { runBlocking { RetrofitAuthRepository(BuildConfig.API_BASE_URL).refresh(original.refreshToken) } }
        // Reusing the old refresh token outside the app must fail.
        assertTrue(reuse.isFailure)
    }

    @Test
    fun `a rejected refresh makes the call fail`() {
        val original = registerAndStore()
        // Logging out with the refresh token makes the backend refuse it, so once the access token
        // expires nothing can renew the session.
        runBlocking { RetrofitAuthRepository(BuildConfig.API_BASE_URL).logout(original.refreshToken) }
        clock.addAndGet(16 * 60 * 1000L)

        val screen = launchApp()
        screen.waitFor("Не удалось загрузить профиль: Требуется вход.")
        // After the failed refresh, the stored session is left exactly as it was.
        assertEquals(original, storedSession())
    }
}
