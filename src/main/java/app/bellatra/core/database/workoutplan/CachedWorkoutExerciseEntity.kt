/*
 * Stores the exercise slots of the cached workout plan, keyed by workoutExerciseId and linked to
 * their plan through workoutId. Deleting the plan row cascades to these rows, and through their
 * own foreign key, to their technique tips.
 */
package app.bellatra.core.database.workoutplan

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The workoutId index lets the cascade find a plan's exercises without scanning the whole table.
 */
@Entity(
    tableName = "cached_workout_exercises",
    foreignKeys = [
        ForeignKey(
            entity = CachedWorkoutPlanEntity::class,
            parentColumns = ["workoutId"],
            childColumns = ["workoutId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("workoutId")],
)
data class CachedWorkoutExerciseEntity(
    @PrimaryKey val workoutExerciseId: String,
    val workoutId: String,
    val exerciseId: String,
    val orderIndex: Int,
    val name: String,
    val description: String?,
    val mediaType: String?,
    val mediaUrl: String?,
    val thumbnailUrl: String?,
    val restBetweenSetsMinimumSeconds: Int,
    val restBetweenSetsMaximumSeconds: Int,
    val restAfterExerciseMinimumSeconds: Int,
    val restAfterExerciseMaximumSeconds: Int,
)
