/*
 * One exercise entry with its display order, optional media, technique tips and set list. It
 * carries separate rest advice for between sets and for after the exercise.
 */
package app.bellatra.core.network

data class WorkoutExerciseDto(
    val id: String,
    val exerciseId: String,
    val order: Int,
    val name: String,
    val description: String?,
    val media: MediaResourceDto?,
    val techniqueTips: List<String>,
    val sets: List<WorkoutSetDto>,
    val restBetweenSets: RestRecommendationDto,
    val restAfterExercise: RestRecommendationDto,
)
