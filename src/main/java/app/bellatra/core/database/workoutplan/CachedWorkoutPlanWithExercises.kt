/*
 * Room result shape that pairs a plan row with every exercise row sharing its workoutId, each
 * loaded together with its own details.
 */
package app.bellatra.core.database.workoutplan

import androidx.room.Embedded
import androidx.room.Relation

data class CachedWorkoutPlanWithExercises(
    @Embedded val plan: CachedWorkoutPlanEntity,
    @Relation(
        entity = CachedWorkoutExerciseEntity::class,
        parentColumn = "workoutId",
        entityColumn = "workoutId",
    )
    val exercises: List<CachedWorkoutExerciseWithDetails>,
)
