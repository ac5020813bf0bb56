/*
 * Drives the whole app under Robolectric against an in-process backend, checking that a plan is
 * generated and cached in Room, that the cached plan is shown once the backend is gone, that a
 * session survives a restart of the app, and that sets sent while the backend is down reach it
 * later. Each test prepares its user through the helpers in TestBackend.kt and clicks through the
 * screens by their visible texts. It then reads Room through a short-lived database handle and the
 * backend through recordedSession.
 */
package app.bellatra

import app.bellatra.core.data.InMemoryWorkoutRepository
import app.bellatra.core.database.BellaTraDatabase
import app.bellatra.core.database.workout.RoomWorkoutSessionStore
import app.bellatra.core.database.workoutplan.RoomWorkoutPlanStore
import app.bellatra.core.model.WorkoutSessionStage
import app.bellatra.core.network.RetrofitWorkoutRepository
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutTest {
    /**
     * JUnit builds a new instance for each test, so each test gets an empty backend bound to the
     * port of BuildConfig.API_BASE_URL.
     */
    private val backend = startBackend()

    @After
    fun stopBackend() {
        ComposeScreen.closeAll()
        // Stopping frees that fixed port, which the next test's backend needs to bind.
        backend.stop()
    }

    /**
     * Opens its own database handle for each call and closes it in finally, even when the block
     * throws. runBlocking lets the block call the suspending DAO methods.
     */
    private fun <T> database(block: suspend (BellaTraDatabase) -> T): T {
        val database = BellaTraDatabase.create(RuntimeEnvironment.getApplication())
        try {
            return runBlocking { block(database) }
        } finally {
            database.close()
        }
    }

    @Test
    fun `with no current plan one is generated, shown and cached in Room`() {
        // The profile and calibration are saved but no plan is generated, so the app has to offer
        // to build one.
        val session = registerAndStore()
        saveProfileFor(session)
        saveCalibrationFor(session)
        val screen = launchApp()
        screen.waitFor("Тренировки пока нет")
        screen.click("Составить тренировку")
        screen.waitFor("Начать тренировку")
        assertTrue(screen.has("Новая тренировка готова."))

        val current = runBlocking {
            RetrofitWorkoutRepository(BuildConfig.API_BASE_URL, { session.accessToken }).getCurrentWorkout(session.userId)
        }!!
        assertTrue(screen.has(current.title))
        // The plan the backend now reports as current must equal the copy the app cached in Room,
        // so the cache holds the plan the backend made.
        assertEquals(current, database { RoomWorkoutPlanStore(it.cachedWorkoutPlanDao()).loadCurrent() })
    }

    @Test
    fun `with the backend down the cached plan is shown`() {
        // Seeds Room with the fixed demo plan before the app starts. The user has no profile yet,
        // so the app opens on the questionnaire.
        val cached = runBlocking { InMemoryWorkoutRepository().getCurrentWorkout("any") }
        database { RoomWorkoutPlanStore(it.cachedWorkoutPlanDao()).replace(cached) }
        val session = registerAndStore()
        val screen = launchApp()
        // The backend stops once the profile is stored, so the plan fetch that follows fails and
        // the app can only show the seeded plan.
        saveQuestionnaireThenLoseBackend(screen, session, backend)
        screen.waitFor("Начать тренировку")
        assertTrue(screen.has(cached.title))
        assertTrue(screen.has(cached.generationNote))
    }

    @Test
    fun `a whole session runs, survives a restart of the app and can be restarted`() {
        // Going by the texts this test waits for, the plan has 3 exercises and 6 sets, and the
        // first exercise has 2 sets.
        val (_, plan) = readyUserWithPlan()
        var screen = launchApp()
        screen.waitFor("Начать тренировку")
        screen.click("Начать тренировку")
        screen.waitFor("Разминка")
        screen.click("Разминка выполнена")
        screen.waitFor("Упражнение 1 из 3")
        screen.click("Готово")
        screen.waitFor("Отдых")
        screen.click("Продолжить")
        screen.waitFor("✓")
        screen.click("Готово")
        // Both sets of the first exercise are done, so the rest screen already names the second
        // exercise.
        screen.waitFor("Дальше: ${plan.exercises[1].name}")
        // As a user who waits a moment: Room holds this step before the app is closed.
        screen.waitUntil { stored(plan.id)?.run { stage == WorkoutSessionStage.Rest && completedSetIds.size == 2 } == true }

        screen.close()
        screen = launchApp()
        // After the relaunch the app resumes at that same rest step, taken from Room.
        screen.waitFor("Дальше: ${plan.exercises[1].name}")
        screen.click("Продолжить")
        // One set of the second exercise is counted: 2 done so far, out of 6.
        screen.waitFor("Упражнение 2 из 3 · подходов 2 из 6")
        screen.click("Пропустить упражнение")
        screen.waitFor("Отдых")
        screen.click("Продолжить")
        screen.waitFor("Упражнение 3 из 3")
        screen.click("Готово")
        screen.click("Продолжить")
        screen.waitFor("Упражнение 3 из 3 · подходов 3 из 6")
        screen.click("Готово")
        // Finishing the second and last set of the last exercise leads straight to cool-down.
        screen.waitFor("Заминка")
        screen.click("Завершить тренировку")
        screen.waitFor("Тренировка завершена")
        val finished = screen.texts().single { it.startsWith("Время: ") }
        // 2 sets of the first exercise and 2 of the third, with the second skipped, give 4 of 6.
        assertTrue(finished.endsWith("подходов 4 из 6"))
        screen.waitUntil { stored(plan.id)?.stage == WorkoutSessionStage.Completed }
        screen.close()
        // The clock moves on before the relaunch, yet the summary line must stay the same.
        Thread.sleep(1_500)
        screen = launchApp()
        screen.waitFor("Тренировка завершена")
        assertEquals(finished, screen.texts().single { it.startsWith("Время: ") })
        screen.click("Отправить отзыв")
        screen.waitFor("Спасибо за отзыв!")
        screen.click("Начать заново")
        screen.waitFor("Начать тренировку")
    }

    @Test
    fun `the backend records the session, a failed sync is retried`() {
        val (_, plan) = readyUserWithPlan()
        val screen = launchApp()
        screen.waitFor("Начать тренировку")
        screen.click("Начать тренировку")
        screen.click("Разминка выполнена")
        screen.click("Готово")
        screen.waitFor("Отдых")
        // The session id shows up in Room only once the app has one for this run; the backend is
        // queried with that id.
        screen.waitUntil { stored(plan.id)?.sessionId != null }
        val sessionId = stored(plan.id)!!.sessionId!!
        screen.waitUntil { sets(sessionId).keys == setOf(plan.exercises[0].sets[0].id) }

        // The backend object keeps its in-memory data across stop and start, so the session and
        // its first set are still there afterwards.
        backend.stop()
        screen.click("Продолжить")
        // This second set is completed while the backend is down, so sending it fails.
        screen.click("Готово")
        screen.idle(200)
        backend.start(URI(BuildConfig.API_BASE_URL).port)
        // Waits up to 30 s for the app to send the failed set again after the restart.
        screen.waitUntil(30_000) { sets(sessionId).size == 2 }

        screen.click("Продолжить")
        screen.click("Пропустить упражнение")
        screen.click("Продолжить")
        // Skipping the last exercise leads to cool-down, so the next click finishes the workout.
        screen.click("Пропустить упражнение")
        screen.click("Завершить тренировку")
        screen.click("Отправить отзыв")
        screen.waitUntil { backend.recordedSession(sessionId)?.get("feedback") != null }
        val recorded = backend.recordedSession(sessionId)!!
        assertEquals("completed", recorded["status"])
        // The second and third exercises were skipped and are recorded under their exerciseId.
        assertEquals(setOf(plan.exercises[1].exerciseId, plan.exercises[2].exerciseId), (recorded["skipped"] as Map<*, *>).keys)
        // Nothing is entered before sending, so 6 is the value the feedback form sends unchanged.
        assertEquals(6, (recorded["feedback"] as Map<*, *>)["perceivedExertion"])
    }

    private fun stored(workoutId: String) = database { RoomWorkoutSessionStore(it.workoutSessionDao()).load(workoutId) }

    /**
     * Gives an empty map until the backend holds the session and a map of its sets.
     */
    private fun sets(sessionId: String): Map<*, *> = backend.recordedSession(sessionId)?.get("sets") as? Map<*, *> ?: emptyMap<Any, Any>()
}
