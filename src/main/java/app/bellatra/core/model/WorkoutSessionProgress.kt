/*
 * Immutable snapshot of a workout session: its stage, its current exercise index and the completed
 * set ids with their completion times.
 */
package app.bellatra.core.model

/**
 * Nullable fields allow states that lack a session id, timestamps, rest or feedback, and as a data
 * class it changes only through copy.
 */
data class WorkoutSessionProgress(
    val workoutId: String,
    val sessionId: String?,
    val stage: WorkoutSessionStage,
    val currentExerciseIndex: Int,
    val completedSetIds: Set<String>,
    val completedSetAtEpochMillis: Map<String, Long>,
    val workoutStartedAtEpochMillis: Long?,
    val stageStartedAtEpochMillis: Long?,
    val completedAtEpochMillis: Long?,
    val rest: WorkoutRestProgress?,
    val skippedExercises: Map<String, SkippedExerciseProgress>,
    val feedback: WorkoutFeedback?,
)
