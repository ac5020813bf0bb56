/*
 * Room table of sets, each tied to one cached exercise by workoutExerciseId, so deleting an
 * exercise row cascades to its sets.
 */
package app.bellatra.core.database.workoutplan

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "cached_workout_sets",
    foreignKeys = [
        ForeignKey(
            entity = CachedWorkoutExerciseEntity::class,
            parentColumns = ["workoutExerciseId"],
            childColumns = ["workoutExerciseId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("workoutExerciseId")],
)
/**
 * Only the column matching targetKind holds a value: repetitions for a repetitions target,
 * durationSeconds for a duration target; the other stays null.
 */
data class CachedWorkoutSetEntity(
    @PrimaryKey val workoutSetId: String,
    val workoutExerciseId: String,
    val orderIndex: Int,
    val targetKind: String,
    val repetitions: Int?,
    val durationSeconds: Int?,
)
