/*
 * Records an exercise skipped in a stored workout, with the sets done before the skip and when it
 * happened. The key (workoutId, exerciseId) allows one row per exercise per workout, and these
 * rows go when their session is deleted.
 */
package app.bellatra.core.database.workout

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "skipped_workout_exercises",
    primaryKeys = ["workoutId", "exerciseId"],
    foreignKeys = [
        ForeignKey(
            entity = WorkoutSessionEntity::class,
            parentColumns = ["workoutId"],
            childColumns = ["workoutId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("workoutId")]
)
data class SkippedWorkoutExerciseEntity(
    val workoutId: String,
    val exerciseId: String,
    val completedSetCount: Int,
    val skippedAtEpochMillis: Long
)
