/*
 * Walks newly registered accounts through onboarding against a local backend. The tests cover
 * questionnaire validation and saving, a calibration step that cannot be skipped, and what happens
 * when the status call fails. Helpers set up backend state before launchApp (a stored session, a
 * saved profile or calibration), so each test starts at the stage it needs.
 */
package app.bellatra

import app.bellatra.core.network.RetrofitUserProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val backend = startBackend()

    @After
    fun stopBackend() {
        ComposeScreen.closeAll()
        backend.stop()
    }

    /**
     * Fills the three required fields. The date is a parameter so a test can first enter one in
     * the wrong format.
     */
    private fun ComposeScreen.fillQuestionnaire(date: String) {
        waitFor("Сохранить анкету")
        type("Дата рождения (ГГГГ-ММ-ДД)", date)
        type("Рост, см", "172,5")
        type("Вес, кг", "68")
    }

    @Test
    fun `a new account fills the questionnaire, which is checked and saved, and goes on`() {
        val session = registerAndStore()
        val screen = launchApp()
        // A day-first dotted date fails the YYYY-MM-DD check and brings up the combined date,
        // height and weight message.
        screen.fillQuestionnaire("17.05.1990")
        screen.click("Сохранить анкету")
        screen.waitFor("Проверь дату, рост и вес. Дата нужна в формате ГГГГ-ММ-ДД.")

        screen.type("Дата рождения (ГГГГ-ММ-ДД)", "1990-05-17")
        // Selecting dumbbells is expected to reach the backend as the single equipment value
        // "dumbbells".
        screen.click("Гантели")
        screen.click("Сохранить анкету")
        screen.waitFor("Калибровочная тренировка")

        val saved = runBlocking { RetrofitUserProfileRepository(BuildConfig.API_BASE_URL, { session.accessToken }).get(session.userId) }!!
        // "172,5" with a decimal comma comes back from the backend as 172.5.
        assertEquals(172.5, saved.heightCentimeters, 0.0)
        assertEquals(listOf("dumbbells"), saved.availableEquipment)
    }

    @Test
    fun `a stored profile skips the questionnaire and the calibration must be completed, then it is skipped`() {
        val session = registerAndStore()
        saveProfileFor(session)
        val screen = launchApp()
        screen.waitFor("Калибровочная тренировка")
        // With a profile but no calibration, the calibration screen offers neither a skip nor the
        // questionnaire.
        assertFalse(screen.has("Пропустить"))
        assertFalse(screen.has("Анкета"))

        // Once a calibration is stored on the backend, the next launch goes straight to the hub.
        saveCalibrationFor(session)
        val next = launchApp()
        next.waitFor("Составить тренировку")
        assertFalse(next.has("Калибровочная тренировка"))
    }

    @Test
    fun `a failed status call skips the calibration`() {
        val session = registerAndStore()
        val screen = launchApp()
        // With the status call failing after the questionnaire is saved, the app continues to the
        // hub instead of holding at calibration.
        saveQuestionnaireThenLoseBackend(screen, session, backend)
        screen.waitFor("Напоминания")
        assertFalse(screen.has("Калибровочная тренировка"))
    }

    @Test
    fun `calibration refuses an empty field, then shows the level the backend computed`() {
        val session = registerAndStore()
        saveProfileFor(session)
        val screen = launchApp()
        screen.waitFor("Калибровочная тренировка")
        // Saving with every result empty must be refused with the "numbers only" message.
        screen.click("Сохранить калибровку")
        screen.waitFor("Заполни все результаты числами.")

        screen.type("Приседания за 1 минуту", "30")
        screen.type("Отжимания за 1 минуту", "15")
        screen.type("Планка, секунды", "60")
        screen.type("Берпи за 1 минуту", "10")
        screen.click("Сохранить калибровку")
        // The level for these four results comes from the backend; the screen only shows it.
        screen.waitFor("Уровень рассчитан: средний")
        screen.click("Продолжить")
        screen.waitFor("Составить тренировку")
    }
}
