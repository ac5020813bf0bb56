/*
 * Unit-level rules of the workout feature, run under Robolectric against a fresh Room database for
 * each test instance. The fixed demo plan of InMemoryWorkoutRepository has 3 exercises with 3, 2
 * and 2 sets. Several tests drive WorkoutViewModel with an in-memory single-slot store and a
 * synchronizer that does nothing. Others check that CachedWorkoutRepository falls back to the Room
 * cache, that progress is restored, that RoomWorkoutSessionStore round-trips and cascades its
 * rows, and that plan mapping fails on malformed set targets, both from Room and from a local HTTP
 * server.
 */
package app.bellatra.feature.workout

import app.bellatra.core.data.CachedWorkoutRepository
import app.bellatra.core.data.InMemoryWorkoutRepository
import app.bellatra.core.data.WorkoutRepository
import app.bellatra.core.data.WorkoutSessionStore
import app.bellatra.core.data.WorkoutSessionSynchronizer
import app.bellatra.core.database.BellaTraDatabase
import app.bellatra.core.database.workout.RoomWorkoutSessionStore
import app.bellatra.core.database.workoutplan.CachedWorkoutExerciseEntity
import app.bellatra.core.database.workoutplan.CachedWorkoutPlanEntity
import app.bellatra.core.database.workoutplan.CachedWorkoutSetEntity
import app.bellatra.core.database.workoutplan.RoomWorkoutPlanStore
import app.bellatra.core.model.RestRecommendation
import app.bellatra.core.model.SkippedExerciseProgress
import app.bellatra.core.model.WorkoutFeedback
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutRestProgress
import app.bellatra.core.model.WorkoutSessionProgress
import app.bellatra.core.model.WorkoutSessionStage
import app.bellatra.core.network.RetrofitWorkoutRepository
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutRulesTest {
    private val database = BellaTraDatabase.create(RuntimeEnvironment.getApplication())
    private val demo = runBlocking { InMemoryWorkoutRepository().getCurrentWorkout("any") }

    @After
    fun closeDatabase() = database.close()

    /**
     * Holds one progress whatever workoutId is asked for, so a view model built on it restores
     * exactly what the test put in.
     */
    private class MemoryStore(var stored: WorkoutSessionProgress? = null) : WorkoutSessionStore {
        override suspend fun load(workoutId: String) = stored
        override suspend fun save(progress: WorkoutSessionProgress) { stored = progress }
        override suspend fun clear(workoutId: String) { stored = null }
    }

    /**
     * Ignores every progress update, so view-model tests never touch the network.
     */
    private val noSync = object : WorkoutSessionSynchronizer {
        override suspend fun synchronize(workout: WorkoutPlan, progress: WorkoutSessionProgress) = Unit
    }

    private fun viewModel(store: WorkoutSessionStore = MemoryStore()) =
        WorkoutViewModel("u", InMemoryWorkoutRepository(), store, noSync)

    @Test
    fun `the in-memory repository returns its fixed demo plan`() {
        val repository: WorkoutRepository = InMemoryWorkoutRepository()
        val plan = runBlocking { repository.getCurrentWorkout("someone") }!!
        assertEquals("Тренировка всего тела", plan.title)
        assertEquals(listOf(3, 2, 2), plan.exercises.map { it.sets.size })
        // Generating gives the same plan as asking for the current one.
        assertEquals(plan, runBlocking { repository.generateWorkout("someone else") })
    }

    @Test
    fun `the cache serves the stored plan when the remote fails and rethrows with nothing stored`() {
        val failure = IOException("offline")
        val offline = object : WorkoutRepository {
            override suspend fun getCurrentWorkout(userId: String): WorkoutPlan? = throw failure
            override suspend fun generateWorkout(userId: String): WorkoutPlan = throw failure
        }
        val store = RoomWorkoutPlanStore(database.cachedWorkoutPlanDao())
        // With nothing cached, the remote failure is rethrown as the very same exception object,
        // not wrapped.
        val thrown = assertThrows(IOException::class.java) { runBlocking { CachedWorkoutRepository(offline, store).getCurrentWorkout("u") } }
        assertSame(failure, thrown)

        // A successful remote fetch fills the cache, so the offline repository below can serve the
        // demo plan.
        runBlocking { CachedWorkoutRepository(InMemoryWorkoutRepository(), store).getCurrentWorkout("u") }
        assertEquals(demo, runBlocking { CachedWorkoutRepository(offline, store).getCurrentWorkout("u") })
    }

    @Test
    fun `stage rules - sets only count in the Exercise stage, the last set and a skip of the last exercise lead to cool-down`() {
        val viewModel = viewModel()
        val firstSet = demo.exercises[0].sets[0].id
        // Before startWorkout this set is ignored. It is ignored again in WarmUp, so the count
        // stays 0.
        viewModel.completeSet(firstSet)
        viewModel.startWorkout()
        viewModel.completeSet(firstSet)
        assertEquals(WorkoutSessionStage.WarmUp, viewModel.uiState.value.stage)
        assertEquals(0, viewModel.uiState.value.completedSetCount)

        viewModel.completeWarmUp()
        // Each skip leads to Rest, so continueAfterRest is needed to reach the next exercise.
        viewModel.skipCurrentExercise()
        viewModel.continueAfterRest()
        viewModel.skipCurrentExercise()
        viewModel.continueAfterRest()
        viewModel.completeSet(demo.exercises[2].sets[0].id)
        viewModel.continueAfterRest()
        // This is the second and last set of the last exercise, so the stage turns to CoolDown
        // instead of Rest.
        viewModel.completeSet(demo.exercises[2].sets[1].id)
        assertEquals(WorkoutSessionStage.CoolDown, viewModel.uiState.value.stage)

        val skipping = viewModel()
        skipping.startWorkout()
        skipping.completeWarmUp()
        repeat(2) {
            skipping.skipCurrentExercise()
            skipping.continueAfterRest()
        }
        skipping.completeSet(demo.exercises[2].sets[0].id)
        skipping.continueAfterRest()
        // Skipping the last exercise after 1 of its 2 sets also leads to CoolDown, and the skip
        // records that 1 set was done.
        skipping.skipCurrentExercise()
        val state = skipping.uiState.value
        assertEquals(WorkoutSessionStage.CoolDown, state.stage)
        assertEquals(1, state.skippedExercises.getValue(demo.exercises[2].exerciseId).completedSetCount)
    }

    /**
     * Builds a progress for the demo plan with session id s-1, a rest, a skip of the second
     * exercise and feedback, so a round trip covers every part.
     */
    private fun progress(stage: WorkoutSessionStage, exerciseIndex: Int, setIds: Set<String>) = WorkoutSessionProgress(
        workoutId = demo.id, sessionId = "s-1", stage = stage, currentExerciseIndex = exerciseIndex,
        completedSetIds = setIds, completedSetAtEpochMillis = setIds.associateWith { 1_000L },
        workoutStartedAtEpochMillis = 500L, stageStartedAtEpochMillis = 900L, completedAtEpochMillis = null,
        rest = WorkoutRestProgress(RestRecommendation(60, 90), isAfterExercise = false),
        skippedExercises = mapOf(demo.exercises[1].exerciseId to SkippedExerciseProgress(1, 1_200L)),
        feedback = WorkoutFeedback(7, hadDiscomfort = true, desiredAdjustment = "easier", comment = null, submittedAtEpochMillis = 1_500L),
    )

    @Test
    fun `restored progress that does not fit the plan is discarded`() {
        // The demo plan has 3 exercises, so index 9 is out of range. The whole progress is
        // dropped, session id included, and the view model starts again at Ready.
        val outOfRange = viewModel(MemoryStore(progress(WorkoutSessionStage.Exercise, 9, emptySet())))
        assertEquals(WorkoutSessionStage.Ready, outOfRange.uiState.value.stage)
        assertNull(outOfRange.uiState.value.sessionId)

        val foreignSet = viewModel(MemoryStore(progress(WorkoutSessionStage.Rest, 0, setOf("not-in-this-plan"))))
        assertEquals(WorkoutSessionStage.Ready, foreignSet.uiState.value.stage)

        // Index 0 and a set id of the first exercise fit the plan, so Rest and the session id are
        // restored as stored.
        val fitting = viewModel(MemoryStore(progress(WorkoutSessionStage.Rest, 0, setOf(demo.exercises[0].sets[0].id))))
        assertEquals(WorkoutSessionStage.Rest, fitting.uiState.value.stage)
        assertEquals("s-1", fitting.uiState.value.sessionId)
    }

    @Test
    fun `the session store keeps rest, feedback and skips in Room, and clearing cascades to its rows`() {
        val store = RoomWorkoutSessionStore(database.workoutSessionDao())
        val saved = progress(WorkoutSessionStage.Rest, 0, setOf(demo.exercises[0].sets[0].id, demo.exercises[0].sets[1].id))
        runBlocking { store.save(saved) }
        // Equality covers the rest, the skip map and the feedback, so each of them must survive
        // Room.
        assertEquals(saved, runBlocking { store.load(demo.id) })

        runBlocking { store.clear(demo.id) }
        assertNull(runBlocking { store.load(demo.id) })
        // Adds the row counts of both child tables, so one number shows that clearing left no set
        // or skip rows behind.
        val rows = database.openHelper.readableDatabase
            .query("SELECT (SELECT COUNT(*) FROM completed_workout_sets) + (SELECT COUNT(*) FROM skipped_workout_exercises)")
            .use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, rows)
    }

    @Test
    fun `a set target that does not fit its kind fails the plan mapping, from the cache and from the network`() {
        val dao = database.cachedWorkoutPlanDao()
        val exercise = demo.exercises[0]
        // Replaces the cached plan with one built from the demo's first exercise and just the
        // given set.
        fun cacheWith(set: CachedWorkoutSetEntity) = runBlocking {
            dao.replace(CachedWorkoutPlanEntity(demo.id, "1.0", demo.title, 35, "note"),
                listOf(CachedWorkoutExerciseEntity(exercise.id, demo.id, exercise.exerciseId, 1, exercise.name, null, null, null, null, 60, 90, 90, 120)),
                listOf(set), emptyList())
        }
        // The kind repetitions with a null first value and 30 in the second fails with
        // IllegalArgumentException.
        cacheWith(CachedWorkoutSetEntity("set", exercise.id, 1, "repetitions", null, 30))
        assertThrows(IllegalArgumentException::class.java) { runBlocking { RoomWorkoutPlanStore(dao).loadCurrent() } }
        // A kind of distance fails with IllegalStateException instead, so the two cases end in
        // different exception types.
        cacheWith(CachedWorkoutSetEntity("set", exercise.id, 1, "distance", 10, null))
        assertThrows(IllegalStateException::class.java) { runBlocking { RoomWorkoutPlanStore(dao).loadCurrent() } }

        // Port 0 lets the system pick a free port, and the context on / answers every path with
        // the same plan.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = """{"schemaVersion":"1.0","id":"p","title":"t","estimatedDurationMinutes":30,"generationNote":null,
                    "exercises":[{"id":"e","exerciseId":"x","order":1,"name":"n","description":null,"media":null,"techniqueTips":[],
                    "sets":[{"id":"s","order":1,"target":{"kind":"duration","repetitions":10,"durationSeconds":null}}],
                    "restBetweenSets":{"minimumSeconds":1,"maximumSeconds":2},"restAfterExercise":{"minimumSeconds":1,"maximumSeconds":2}}]}""".toByteArray()
                // The length given matches the body bytes, so the client reads the whole JSON.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val remote = RetrofitWorkoutRepository("http://127.0.0.1:${server.address.port}/")
            // The network path rejects the mismatched target with the same
            // IllegalArgumentException as the cache path.
            assertThrows(IllegalArgumentException::class.java) { runBlocking { remote.getCurrentWorkout("u") } }
        } finally {
            server.stop(0)
        }
    }
}
