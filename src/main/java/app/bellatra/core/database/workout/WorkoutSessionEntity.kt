package app.bellatra.core.database.workout

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per workout. Rest and feedback columns are all null when the session has none.
 */
@Entity(tableName = "workout_sessions")
data class WorkoutSessionEntity(
    @PrimaryKey val workoutId: String,
    val sessionId: String?,
    val stage: String,
    val currentExerciseIndex: Int,
    val workoutStartedAtEpochMillis: Long?,
    val stageStartedAtEpochMillis: Long?,
    val completedAtEpochMillis: Long?,
    val restMinimumSeconds: Int?,
    val restMaximumSeconds: Int?,
    val restIsAfterExercise: Boolean?,
    val perceivedExertion: Int?,
    val hadDiscomfort: Boolean?,
    val desiredAdjustment: String?,
    val feedbackComment: String?,
    val feedbackSubmittedAtEpochMillis: Long?,
)
