/*
 * Drives the signed-in hub end to end against a backend started for each test. It covers progress
 * through an outage and a retry, account editing with avatar upload and password change, and
 * questionnaire editing with the recalibration prompt. Each test launches the app through
 * ComposeScreen and finds controls by their labels. Results are checked both on screen and by
 * asking the backend through the Retrofit repositories. @After closes screens before stopping the
 * backend, so no screen keeps working against a stopped server.
 */
package app.bellatra

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSessionProgress
import app.bellatra.core.model.WorkoutSessionStage
import app.bellatra.core.network.RetrofitAccountProfileRepository
import app.bellatra.core.network.RetrofitAuthRepository
import app.bellatra.core.network.RetrofitUserProfileRepository
import app.bellatra.core.network.RetrofitWorkoutSessionSynchronizer
import java.io.File
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HubTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own backend.
     */
    private val backend = startBackend()

    @After
    fun stopBackend() {
        ComposeScreen.closeAll()
        backend.stop()
    }

    /**
     * Reports a finished session for plan straight to the backend, bypassing the UI, so the
     * progress screen has a completed workout to compute from.
     */
    private fun completeSession(token: String, plan: WorkoutPlan) = runBlocking {
        val now = System.currentTimeMillis()
        // Only the first exercise's sets are marked done. The expected "2 из 6" and 33% below rest
        // on that exercise holding two of the plan's six sets.
        val sets = plan.exercises[0].sets.map { it.id }
        RetrofitWorkoutSessionSynchronizer(BuildConfig.API_BASE_URL, { token }).synchronize(
            plan,
            WorkoutSessionProgress(plan.id, "session-1", WorkoutSessionStage.Completed, 2, sets.toSet(),
                sets.associateWith { now - 60_000 }, now - 30 * 60_000, now, now, null, emptyMap(), null),
        )
    }

    @Test
    fun `progress shows an error with retry, the empty history, then on reopening what the backend computed`() {
        val (session, plan) = readyUserWithPlan()
        val screen = launchApp()
        screen.waitFor("Начать тренировку")
        // Stopping the backend before opening progress makes the first load fail, which brings up
        // the error and retry.
        backend.stop()
        screen.click("Прогресс")
        screen.waitFor("Не удалось загрузить прогресс")
        // Restarts on the same port as the configured base URL, so the app's client reaches it
        // again on retry.
        backend.start(URI(BuildConfig.API_BASE_URL).port)
        screen.click("Повторить")
        screen.waitFor("Среднее выполнение")
        screen.scrollDown()
        screen.waitFor("Завершите первую тренировку — здесь появится история и показатели.")

        // Leaving the progress tab and coming back makes it load again, after the completed
        // session has been reported.
        screen.click("Тренировка")
        completeSession(session.accessToken, plan)
        screen.click("Прогресс")
        screen.waitFor("33%")
        assertTrue(screen.texts().containsAll(listOf("Завершено тренировок", "1", "Минут тренировок", "30")))
        screen.scrollDown()
        screen.waitFor("30 мин · подходов 2 из 6 · 33%")
        assertTrue(screen.has(plan.title))
    }

    @Test
    fun `the account hub saves the account, uploads an avatar, changes the password and signs out`() {
        val (session, _) = readyUserWithPlan()
        val screen = launchApp()
        screen.waitFor("Начать тренировку")
        screen.click("Профиль")
        screen.waitFor(session.email)
        screen.type("Логин", "anna")
        screen.type("Ссылка на аватар", "   ")
        screen.type("Город", " Казань ")
        screen.click("Сохранить профиль")
        screen.waitFor("Профиль аккаунта сохранён")
        // Reads the account straight from the backend with the given token, independent of what
        // the screen shows.
        val accounts = { token: String -> runBlocking { RetrofitAccountProfileRepository(BuildConfig.API_BASE_URL, { token }).get() } }
        val saved = accounts(session.accessToken)
        // The blank avatar link is saved as null and the city is trimmed of its spaces.
        assertEquals(listOf("anna", null, "Казань"), listOf(saved.username, saved.avatarUrl, saved.city))

        val activity = screen.activity!!.get() as Activity
        // Stands in for the system picker: the click must start a GET_CONTENT request, which is
        // then answered with the file's URI.
        fun pick(size: Int) {
            val file = File(activity.cacheDir, "avatar-$size.png").apply { writeBytes(ByteArray(size) { 7 }) }
            screen.click("Загрузить аватар")
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // One byte over 5 MB must be refused without an upload; the following 2 KB file must go
        // through.
        pick(5 * 1024 * 1024 + 1)
        screen.waitFor("Аватар должен быть не больше 5 MB.")
        pick(2048)
        screen.waitFor("Аватар загружен")
        // The avatar URL stored after the upload points at the local backend.
        assertTrue(accounts(session.accessToken).avatarUrl!!.startsWith("http://127.0.0.1:"))

        screen.type("Текущий пароль", "secret-1")
        screen.type("Новый пароль", "secret-2")
        screen.type("Повторите новый пароль", "secret-2")
        screen.click("Изменить пароль")
        screen.waitFor("Пароль изменён. Сессия обновлена.")
        val renewed = storedSession()!!
        assertTrue(renewed.accessToken != session.accessToken)
        // runBlocking rethrows a failed login, so this line fails the test unless the new password
        // is in force.
        runBlocking { RetrofitAuthRepository(BuildConfig.API_BASE_URL).login(session.email, "secret-2") }

        screen.click("Выйти")
        screen.waitFor("Нет аккаунта? Зарегистрироваться")
        assertNull(storedSession())
        // The refresh token is tried once, after the logout has had time to land: a refresh would
        // revoke it too.
        screen.idle(1_000)
        // Sleeping the test thread, not only idling the main looper, gives the logout request time
        // to finish on its own thread.
        Thread.sleep(500)
        // runCatching turns the expected rejection of the old refresh token into isFailure.
        assertTrue(runCatching { runBlocking { RetrofitAuthRepository(BuildConfig.API_BASE_URL).refresh(renewed.refreshToken) } }.isFailure)
    }

    @Test
    fun `the questionnaire is edited from the hub and a recalibration can be left`() {
        val (session, _) = readyUserWithPlan()
        val screen = launchApp()
        screen.waitFor("Начать тренировку")
        screen.click("Профиль")
        screen.click("Анкета")
        screen.waitFor("Сохранить анкету")
        // The decimal comma is accepted and stored as 70.5, as the assertion below checks.
        screen.type("Вес, кг", "70,5")
        screen.click("Сохранить анкету")
        screen.waitFor("Анкета сохранена")
        val profile = runBlocking { RetrofitUserProfileRepository(BuildConfig.API_BASE_URL, { session.accessToken }).get(session.userId) }!!
        assertEquals(70.5, profile.weightKilograms, 0.0)

        screen.click("Пройти калибровку заново")
        screen.waitFor("Повторная калибровка обновит текущий уровень для следующих тренировок. Прогресс и история тренировок не сбрасываются.")
        // Leaving recalibration returns to the hub, shown by its reminders entry.
        screen.click("Пропустить")
        screen.waitFor("Напоминания")
    }
}
