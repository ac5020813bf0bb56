/*
 * Room table row holding one cached workout plan's header fields, keyed by workoutId; exercises
 * are stored elsewhere.
 */
package app.bellatra.core.database.workoutplan

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_workout_plans")
data class CachedWorkoutPlanEntity(
    @PrimaryKey val workoutId: String,
    val schemaVersion: String,
    val title: String,
    val estimatedDurationMinutes: Int,
    val generationNote: String,
)
