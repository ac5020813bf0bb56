/*
 * Stores each workout exercise's technique tips as ordered text rows. The composite key allows one
 * tip per orderIndex. Deleting the parent exercise row deletes its tips.
 */
package app.bellatra.core.database.workoutplan

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * With the DAO's REPLACE inserts, a second tip with the same exercise and orderIndex overwrites
 * the earlier row.
 */
@Entity(
    tableName = "cached_workout_technique_tips",
    primaryKeys = ["workoutExerciseId", "orderIndex"],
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
data class CachedTechniqueTipEntity(
    val workoutExerciseId: String,
    val orderIndex: Int,
    val text: String,
)
