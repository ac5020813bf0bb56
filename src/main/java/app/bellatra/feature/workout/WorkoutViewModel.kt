/*
 * Runs one workout session for one user: it loads the current plan and any saved progress, then
 * moves through warm-up, exercises, rest and cool-down on user actions, and records feedback at
 * the end. Each transition updates the state flow, resets the stage start time and queues a save
 * through persistCurrentState. A persistence worker handles saves and clears in order and forwards
 * started sessions to a conflated synchronization channel. That channel's worker pushes them
 * remotely and retries after a delay unless newer progress has arrived. While a session runs, a
 * ticker recomputes elapsed seconds from the stored start times four times a second.
 */
package app.bellatra.feature.workout

import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSessionStage
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.bellatra.core.data.WorkoutRepository
import app.bellatra.core.data.WorkoutSessionStore
import app.bellatra.core.data.WorkoutSessionSynchronizer
import app.bellatra.core.model.SkippedExerciseProgress
import app.bellatra.core.model.WorkoutFeedback
import app.bellatra.core.model.WorkoutRestProgress
import app.bellatra.core.model.WorkoutSessionProgress
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private fun WorkoutPlan?.orEmptyExercisesLastIndex(): Int = this?.exercises?.lastIndex ?: -1

/**
 * Warm-up, exercise, rest and cool-down count as a running session; every other stage, including
 * Ready and Completed, does not.
 */
private fun WorkoutSessionStage.isActiveWorkoutStage(): Boolean = when (this) {
    WorkoutSessionStage.WarmUp,
    WorkoutSessionStage.Exercise,
    WorkoutSessionStage.Rest,
    WorkoutSessionStage.CoolDown,
    -> true
    else -> false
}

/**
 * nowEpochMillis is the only clock read for timestamps and elapsed times, so passing a fixed
 * function makes all timing deterministic.
 */
class WorkoutViewModel(
    private val userId: String,
    private val repository: WorkoutRepository,
    private val sessionStore: WorkoutSessionStore,
    private val sessionSynchronizer: WorkoutSessionSynchronizer,
    private val nowEpochMillis: () -> Long = { System.currentTimeMillis() },
) : ViewModel() {
    private val _uiState = MutableStateFlow(WorkoutUiState())
    val uiState: StateFlow<WorkoutUiState> = _uiState.asStateFlow()
    // Unlimited, so trySend does not suspend or drop while the channel is open; commands are
    // handled one at a time in send order.
    private val persistenceCommands = Channel<PersistenceCommand>(Channel.UNLIMITED)
    // Conflated: only the newest progress waits, so several quick transitions collapse into one
    // synchronization of the latest state.
    private val synchronizationCommands = Channel<WorkoutSessionProgress>(Channel.CONFLATED)
    private var tickerJob: Job? = null
    // Start times are kept outside the UI state so elapsed seconds can always be recomputed from
    // them; while either is null, updateElapsedTimes does nothing.
    private var workoutStartedAtEpochMillis: Long? = null
    private var stageStartedAtEpochMillis: Long? = null
    // Last progress handed to synchronization; the retry compares against it to drop stale
    // retries.
    private var latestSynchronizationProgress: WorkoutSessionProgress? = null

    // Both workers run for the ViewModel's lifetime and consume the channels that every later save
    // and clear feeds.
    init {
        startPersistenceWorker()
        startSynchronizationWorker()
        loadWorkout()
    }

    // Replaces the whole state with a fresh loading state, then reloads the plan and its saved
    // progress.
    fun retryLoading() {
        _uiState.value = WorkoutUiState(isLoading = true)
        loadWorkout()
    }

    fun generateWorkout() {
        val currentState = _uiState.value
        // Refuses while a generation is in flight or a session is running, so a new plan never
        // replaces one mid-session; Ready and Completed allow it.
        if (currentState.isGenerating || currentState.stage.isActiveWorkoutStage()) return

        _uiState.update { it.copy(isGenerating = true, errorMessage = null) }
        viewModelScope.launch {
            // On success the whole state is replaced, which also clears isGenerating and every
            // session field; on failure only the flag and the error message change.
            runCatching { repository.generateWorkout(userId) }
                .onSuccess { workout ->
                    tickerJob?.cancel()
                    workoutStartedAtEpochMillis = null
                    stageStartedAtEpochMillis = null
                    _uiState.value = WorkoutUiState(
                        isLoading = false,
                        hasJustGenerated = true,
                        workout = workout,
                    )
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isGenerating = false,
                            errorMessage = error.message
                                ?: "Не удалось составить тренировку",
                        )
                    }
                }
        }
    }

    // Only allowed from Ready; the workout and stage clocks start at the same instant, and a new
    // session id marks this run.
    fun startWorkout() {
        if (_uiState.value.stage != WorkoutSessionStage.Ready) return

        val now = nowEpochMillis()
        workoutStartedAtEpochMillis = now
        stageStartedAtEpochMillis = now
        _uiState.update {
            it.copy(
                sessionId = UUID.randomUUID().toString(),
                stage = WorkoutSessionStage.WarmUp,
                elapsedWorkoutSeconds = 0,
                elapsedStageSeconds = 0,
                completedAtEpochMillis = null,
            )
        }
        // Saving here stores the start times, so a restored session resumes its clocks from them.
        persistCurrentState()
        startTicker()
    }

    // Moves to the exercise stage; currentExerciseIndex is still zero, as left by Ready or
    // restartWorkout.
    fun completeWarmUp() {
        if (_uiState.value.stage != WorkoutSessionStage.WarmUp) return

        stageStartedAtEpochMillis = nowEpochMillis()
        _uiState.update { it.copy(stage = WorkoutSessionStage.Exercise, elapsedStageSeconds = 0) }
        persistCurrentState()
    }

    fun completeSet(setId: String) {
        val state = _uiState.value
        val exercise = state.currentExercise ?: return
        // Ignored outside Exercise, for an id already completed, or for an id that is not in the
        // current exercise, so a repeated tap cannot count twice.
        if (state.stage != WorkoutSessionStage.Exercise || setId in state.completedSetIds) return
        if (exercise.sets.none { it.id == setId }) return

        // The new map already contains this set, so finishedExercise below takes it into account.
        val completedSetAtEpochMillis = state.completedSetAtEpochMillis + (setId to nowEpochMillis())
        val completedSetIds = completedSetAtEpochMillis.keys
        val finishedExercise = exercise.sets.all { it.id in completedSetIds }
        // The workout ends when every set of the last exercise is done; with 3 exercises,
        // finishing all sets at index 2 goes straight to cool-down, with no rest.
        val finishedWorkout = finishedExercise &&
            state.currentExerciseIndex == state.workout?.exercises.orEmpty().lastIndex

        if (finishedWorkout) {
            startCoolDown(completedSetAtEpochMillis)
            return
        }

        // After a partial exercise the between-sets rest applies and the index stays; after a
        // finished one the after-exercise rest applies and continueAfterRest advances.
        val recommendation = if (finishedExercise) {
            exercise.restAfterExercise
        } else {
            exercise.restBetweenSets
        }
        stageStartedAtEpochMillis = nowEpochMillis()
        _uiState.update {
            it.copy(
                stage = WorkoutSessionStage.Rest,
                completedSetAtEpochMillis = completedSetAtEpochMillis,
                elapsedStageSeconds = 0,
                rest = RestState(recommendation, finishedExercise),
            )
        }
        persistCurrentState()
    }

    // isAfterExercise decides whether to advance: a rest after finishing index 0 resumes at index
    // 1, while a rest between sets stays at index 0.
    fun continueAfterRest() {
        val state = _uiState.value
        val rest = state.rest ?: return
        if (state.stage != WorkoutSessionStage.Rest) return

        stageStartedAtEpochMillis = nowEpochMillis()
        _uiState.update {
            it.copy(
                stage = WorkoutSessionStage.Exercise,
                currentExerciseIndex = if (rest.isAfterExercise) {
                    it.currentExerciseIndex + 1
                } else {
                    it.currentExerciseIndex
                },
                elapsedStageSeconds = 0,
                rest = null,
            )
        }
        persistCurrentState()
    }

    fun skipCurrentExercise() {
        val state = _uiState.value
        val workout = state.workout ?: return
        if (state.stage != WorkoutSessionStage.Exercise) return

        val exercise = state.currentExercise ?: return
        // Keeps how many sets were done before skipping, e.g. 2 of 4, keyed by exerciseId; a
        // second skip under the same id overwrites the entry.
        val skippedProgress = SkippedExerciseProgress(
            completedSetCount = exercise.sets.count { it.id in state.completedSetIds },
            skippedAtEpochMillis = nowEpochMillis(),
        )
        val skippedExercises = state.skippedExercises + (exercise.exerciseId to skippedProgress)
        // Skipping the last exercise goes straight to cool-down; otherwise it rests as after a
        // finished exercise, so the index advances afterwards.
        if (state.currentExerciseIndex == workout.exercises.lastIndex) {
            // Written first because startCoolDown copies from the current state and saves it,
            // which keeps the skip record.
            _uiState.update { it.copy(skippedExercises = skippedExercises) }
            startCoolDown(state.completedSetAtEpochMillis)
            return
        }

        val recommendation = exercise.restAfterExercise
        stageStartedAtEpochMillis = nowEpochMillis()
        _uiState.update {
            it.copy(
                stage = WorkoutSessionStage.Rest,
                elapsedStageSeconds = 0,
                rest = RestState(recommendation, isAfterExercise = true),
                skippedExercises = skippedExercises,
            )
        }
        persistCurrentState()
    }

    fun completeCoolDown() {
        if (_uiState.value.stage != WorkoutSessionStage.CoolDown) return
        // finishWorkout is reached only from here, so completion always follows a cool-down.
        finishWorkout(_uiState.value.completedSetAtEpochMillis)
    }

    fun submitFeedback(
        perceivedExertion: Int,
        hadDiscomfort: Boolean,
        desiredAdjustment: String,
        comment: String,
    ) {
        // Accepted only once Completed; exertion is clamped to 1..10 (12 becomes 10, 0 becomes 1),
        // a blank comment becomes null, and a repeated submission overwrites the last.
        if (_uiState.value.stage != WorkoutSessionStage.Completed) return

        _uiState.update {
            it.copy(
                feedback = WorkoutFeedback(
                    perceivedExertion = perceivedExertion.coerceIn(1, 10),
                    hadDiscomfort = hadDiscomfort,
                    desiredAdjustment = desiredAdjustment,
                    comment = comment.trim().ifEmpty { null },
                    submittedAtEpochMillis = nowEpochMillis(),
                ),
            )
        }
        persistCurrentState()
    }

    // Keeps the plan but returns every session field to Ready, and clears the stored progress
    // instead of saving a Ready state.
    fun restartWorkout() {
        tickerJob?.cancel()
        workoutStartedAtEpochMillis = null
        stageStartedAtEpochMillis = null
        val workoutId = _uiState.value.workout?.id
        _uiState.update {
            it.copy(
                sessionId = null,
                stage = WorkoutSessionStage.Ready,
                currentExerciseIndex = 0,
                completedSetAtEpochMillis = emptyMap(),
                elapsedWorkoutSeconds = 0,
                elapsedStageSeconds = 0,
                completedAtEpochMillis = null,
                rest = null,
                skippedExercises = emptyMap(),
                feedback = null,
            )
        }
        if (workoutId != null) {
            // The clear goes through the same channel as saves, so it runs after any save already
            // queued and no older save can bring the session back afterwards.
            persistenceCommands.trySend(PersistenceCommand.Clear(workoutId))
        }
    }

    // Elapsed times are fixed at the same instant stored as completedAtEpochMillis before the
    // ticker stops, so the shown durations end exactly at completion.
    private fun finishWorkout(completedSetAtEpochMillis: Map<String, Long>) {
        val now = nowEpochMillis()
        updateElapsedTimes(now)
        tickerJob?.cancel()
        _uiState.update {
            it.copy(
                stage = WorkoutSessionStage.Completed,
                completedSetAtEpochMillis = completedSetAtEpochMillis,
                completedAtEpochMillis = now,
                rest = null,
            )
        }
        persistCurrentState()
    }

    // Takes the completed-set map from the caller because completeSet has not stored its newest
    // set yet; the ticker keeps running through cool-down.
    private fun startCoolDown(completedSetAtEpochMillis: Map<String, Long>) {
        stageStartedAtEpochMillis = nowEpochMillis()
        _uiState.update {
            it.copy(
                stage = WorkoutSessionStage.CoolDown,
                completedSetAtEpochMillis = completedSetAtEpochMillis,
                elapsedStageSeconds = 0,
                rest = null,
            )
        }
        persistCurrentState()
    }

    // Cancels any previous ticker so that only one loop updates the clocks; each pass recomputes
    // from the start times, so late ticks do not add up to drift.
    private fun startTicker() {
        tickerJob?.cancel()
        tickerJob = viewModelScope.launch {
            while (isActive) {
                updateElapsedTimes()
                delay(TICK_INTERVAL_MILLIS)
            }
        }
    }

    // Integer division floors to whole seconds: 2,750 ms since the stage start shows 2. A negative
    // difference, from a clock set backwards, is clamped to 0.
    private fun updateElapsedTimes(now: Long = nowEpochMillis()) {
        val workoutStart = workoutStartedAtEpochMillis ?: return
        val stageStart = stageStartedAtEpochMillis ?: return
        _uiState.update {
            it.copy(
                elapsedWorkoutSeconds = ((now - workoutStart) / MILLIS_PER_SECOND).coerceAtLeast(0),
                elapsedStageSeconds = ((now - stageStart) / MILLIS_PER_SECOND).coerceAtLeast(0),
            )
        }
    }

    // Reads the current plan, then its stored progress by plan id; no plan gives an empty loaded
    // state, and an exception from either call gives the connection error.
    private fun loadWorkout() {
        viewModelScope.launch {
            runCatching {
                val workout = repository.getCurrentWorkout(userId)
                // Pairs the plan with its saved progress, or yields null when there is no plan.
                workout?.to(sessionStore.load(workout.id))
            }.onSuccess { workoutState ->
                if (workoutState == null) {
                    _uiState.value = WorkoutUiState(isLoading = false)
                } else {
                    restoreState(
                        workout = workoutState.first,
                        progress = workoutState.second,
                    )
                }
            }.onFailure {
                _uiState.value = WorkoutUiState(
                    isLoading = false,
                    errorMessage = "Не удалось подключиться к серверу тренировок",
                )
            }
        }
    }

    private fun restoreState(workout: WorkoutPlan, progress: WorkoutSessionProgress?) {
        // Saved progress is kept only if its exercise index exists and every completed set id
        // belongs to some exercise of this plan; otherwise, or when it is still Ready, the plan
        // starts fresh.
        val validProgress = progress?.takeIf { restored ->
            restored.currentExerciseIndex in workout.exercises.indices &&
                restored.completedSetIds.all { setId ->
                    workout.exercises.any { exercise -> exercise.sets.any { it.id == setId } }
                }
        }
        if (validProgress == null || validProgress.stage == WorkoutSessionStage.Ready) {
            _uiState.value = WorkoutUiState(isLoading = false, workout = workout)
            return
        }

        // Fills gaps in saved progress: a missing session id gets a new one, and each completed
        // set without a positive timestamp falls back to the stage start, then to now.
        val normalizedProgress = validProgress.copy(
            sessionId = validProgress.sessionId ?: UUID.randomUUID().toString(),
            completedSetAtEpochMillis = validProgress.completedSetIds.associateWith { setId ->
                validProgress.completedSetAtEpochMillis[setId]?.takeIf { it > 0 }
                    ?: validProgress.stageStartedAtEpochMillis
                    ?: nowEpochMillis()
            },
        )
        // The restored start times go back into the fields that the ticker and persistCurrentState
        // read.
        workoutStartedAtEpochMillis = normalizedProgress.workoutStartedAtEpochMillis
        stageStartedAtEpochMillis = normalizedProgress.stageStartedAtEpochMillis
        _uiState.value = WorkoutUiState(
            isLoading = false,
            workout = workout,
            sessionId = normalizedProgress.sessionId,
            stage = normalizedProgress.stage,
            currentExerciseIndex = normalizedProgress.currentExerciseIndex,
            completedSetAtEpochMillis = normalizedProgress.completedSetAtEpochMillis,
            completedAtEpochMillis = normalizedProgress.completedAtEpochMillis,
            rest = normalizedProgress.rest?.let { RestState(it.recommendation, it.isAfterExercise) },
            skippedExercises = normalizedProgress.skippedExercises,
            feedback = normalizedProgress.feedback,
        )
        // Elapsed times come from the stored start times, so time spent while the app was closed
        // is counted; a completed session counts only up to its completion.
        updateElapsedTimes(normalizedProgress.completedAtEpochMillis ?: nowEpochMillis())
        // Saves again so that any generated session id and filled timestamps are stored too.
        persistCurrentState()
        // A completed session keeps its fixed times and gets no ticker.
        if (normalizedProgress.stage != WorkoutSessionStage.Completed) {
            startTicker()
        }
    }

    // Combines the flow state with the start-time fields into one progress record; nothing is
    // saved while no plan is loaded.
    private fun persistCurrentState() {
        val state = _uiState.value
        val workout = state.workout ?: return
        val progress = WorkoutSessionProgress(
            workoutId = workout.id,
            sessionId = state.sessionId,
            stage = state.stage,
            currentExerciseIndex = state.currentExerciseIndex,
            completedSetIds = state.completedSetIds,
            completedSetAtEpochMillis = state.completedSetAtEpochMillis,
            workoutStartedAtEpochMillis = workoutStartedAtEpochMillis,
            stageStartedAtEpochMillis = stageStartedAtEpochMillis,
            completedAtEpochMillis = state.completedAtEpochMillis,
            rest = state.rest?.let { WorkoutRestProgress(it.recommendation, it.isAfterExercise) },
            skippedExercises = state.skippedExercises,
            feedback = state.feedback,
        )
        persistenceCommands.trySend(PersistenceCommand.Save(progress))
    }

    private fun startPersistenceWorker() {
        viewModelScope.launch {
            for (command in persistenceCommands) {
                when (command) {
                    is PersistenceCommand.Save -> {
                        // Every save is stored; only a session past Ready that has an id goes on
                        // to synchronization.
                        sessionStore.save(command.progress)
                        if (
                            command.progress.stage != WorkoutSessionStage.Ready &&
                            command.progress.sessionId != null
                        ) {
                            // Recorded before sending, so a pending retry can see that newer
                            // progress exists.
                            latestSynchronizationProgress = command.progress
                            synchronizationCommands.trySend(command.progress)
                        }
                    }
                    is PersistenceCommand.Clear -> sessionStore.clear(command.workoutId)
                }
            }
        }
    }

    private fun startSynchronizationWorker() {
        viewModelScope.launch {
            for (progress in synchronizationCommands) {
                // Uses the plan loaded when the progress is processed, not at save time; progress
                // is skipped while no plan is loaded.
                val workout = _uiState.value.workout ?: continue
                runCatching { sessionSynchronizer.synchronize(workout, progress) }
                    .onFailure {
                        // The delay suspends this loop, so newer progress waits in the conflated
                        // channel meanwhile.
                        delay(SYNCHRONIZATION_RETRY_MILLIS)
                        // Retry only when no newer progress has been queued in the meantime.
                        if (latestSynchronizationProgress == progress) {
                            synchronizationCommands.trySend(progress)
                        }
                    }
            }
        }
    }

    // Saves and clears share one channel so their relative order is preserved.
    private sealed interface PersistenceCommand {
        data class Save(val progress: WorkoutSessionProgress) : PersistenceCommand
        data class Clear(val workoutId: String) : PersistenceCommand
    }

    private companion object {
        /**
         * Four ticks a second keep the whole-second display at most about a quarter second behind.
         */
        const val TICK_INTERVAL_MILLIS = 250L
        const val MILLIS_PER_SECOND = 1_000L
        const val SYNCHRONIZATION_RETRY_MILLIS = 5_000L
    }

    // Builds the ViewModel with the default system clock; it ignores modelClass and always returns
    // a WorkoutViewModel, cast to T.
    class Factory(
        private val userId: String,
        private val repository: WorkoutRepository,
        private val sessionStore: WorkoutSessionStore,
        private val sessionSynchronizer: WorkoutSessionSynchronizer,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WorkoutViewModel(
            userId = userId,
            repository = repository,
            sessionStore = sessionStore,
            sessionSynchronizer = sessionSynchronizer,
        ) as T
    }
}
