/*
 * Room row recording that one set of a workout was finished and when; the composite key allows at
 * most one row per set per workout, and rows are declared to cascade-delete with their session.
 */
package app.bellatra.core.database.workout

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

@Entity(
    tableName = "completed_workout_sets",
    primaryKeys = ["workoutId", "setId"],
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
data class CompletedWorkoutSetEntity(
    val workoutId: String,
    val setId: String,
    val completedAtEpochMillis: Long
)
