package app.bellatra.core.database.workout

import androidx.room.Embedded
import androidx.room.Relation

/**
 * One stored session with its completed sets and skipped exercises.
 */
data class WorkoutSessionWithDetails(
    @Embedded val session: WorkoutSessionEntity,
    @Relation(parentColumn = "workoutId", entityColumn = "workoutId")
    val completedSets: List<CompletedWorkoutSetEntity>,
    @Relation(parentColumn = "workoutId", entityColumn = "workoutId")
    val skippedExercises: List<SkippedWorkoutExerciseEntity>,
)
