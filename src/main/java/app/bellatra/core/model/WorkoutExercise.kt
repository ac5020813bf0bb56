/*
 * Immutable description of one exercise within a workout, with its sets and rest recommendations.
 */
package app.bellatra.core.model

/**
 * Only description and the three media fields are nullable.
 */
data class WorkoutExercise(
    val id: String,
    val exerciseId: String,
    val order: Int,
    val name: String,
    val description: String?,
    val mediaType: String?,
    val mediaUrl: String?,
    val thumbnailUrl: String?,
    val techniqueTips: List<String>,
    val sets: List<WorkoutSet>,
    val restBetweenSets: RestRecommendation,
    val restAfterExercise: RestRecommendation,
)
