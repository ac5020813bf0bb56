/*
 * Holds a plan and its exercise list; only generationNote may be null.
 */
package app.bellatra.core.network

data class WorkoutPlanDto(
    val schemaVersion: String,
    val id: String,
    val title: String,
    val estimatedDurationMinutes: Int,
    val generationNote: String?,
    val exercises: List<WorkoutExerciseDto>,
)
