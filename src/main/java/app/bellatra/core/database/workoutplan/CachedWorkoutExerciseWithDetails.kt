package app.bellatra.core.database.workoutplan

import androidx.room.Embedded
import androidx.room.Relation

/**
 * One exercise slot plus its sets and technique tips.
 */
data class CachedWorkoutExerciseWithDetails(
    @Embedded val exercise: CachedWorkoutExerciseEntity,
    @Relation(parentColumn = "workoutExerciseId", entityColumn = "workoutExerciseId")
    val sets: List<CachedWorkoutSetEntity>,
    @Relation(parentColumn = "workoutExerciseId", entityColumn = "workoutExerciseId")
    val techniqueTips: List<CachedTechniqueTipEntity>,
)
