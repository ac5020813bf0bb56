/*
 * Immutable workout plan that holds an ordered list of exercises along with its title and schema
 * version.
 */
package app.bellatra.core.model

data class WorkoutPlan(
    val id: String,
    val schemaVersion: String,
    val title: String,
    val estimatedDurationMinutes: Int,
    val generationNote: String,
    val exercises: List<WorkoutExercise>,
)
