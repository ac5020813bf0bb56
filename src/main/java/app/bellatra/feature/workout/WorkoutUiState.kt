/*
 * Immutable snapshot of the workout screen: plan, session stage, position, completed sets and
 * timers, with counts derived from them on each read.
 */
package app.bellatra.feature.workout

import app.bellatra.core.model.SkippedExerciseProgress
import app.bellatra.core.model.WorkoutExercise
import app.bellatra.core.model.WorkoutFeedback
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSessionStage

data class WorkoutUiState(
    val isLoading: Boolean = true,
    val isGenerating: Boolean = false,
    val hasJustGenerated: Boolean = false,
    val workout: WorkoutPlan? = null,
    val sessionId: String? = null,
    val stage: WorkoutSessionStage = WorkoutSessionStage.Ready,
    val currentExerciseIndex: Int = 0,
    val completedSetAtEpochMillis: Map<String, Long> = emptyMap(),
    val elapsedWorkoutSeconds: Long = 0,
    val elapsedStageSeconds: Long = 0,
    val completedAtEpochMillis: Long? = null,
    val rest: RestState? = null,
    val skippedExercises: Map<String, SkippedExerciseProgress> = emptyMap(),
    val feedback: WorkoutFeedback? = null,
    val errorMessage: String? = null,
) {
    /**
     * Null when no plan is loaded or the index is past the last exercise, because getOrNull is
     * used instead of indexing.
     */
    val currentExercise: WorkoutExercise?
        get() = workout?.exercises?.getOrNull(currentExerciseIndex)

    /**
     * Counts completed sets across all exercises, since the map is keyed by set id.
     */
    val completedSetCount: Int
        get() = completedSetAtEpochMillis.size

    val completedSetIds: Set<String>
        get() = completedSetAtEpochMillis.keys

    /**
     * Zero with no plan; exercises with 3 and 4 sets give 7.
     */
    val totalSetCount: Int
        get() = workout?.exercises?.sumOf { exercise -> exercise.sets.size } ?: 0
}
