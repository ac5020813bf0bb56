/*
 * Pairs a rest recommendation with the isAfterExercise flag as one immutable value.
 */
package app.bellatra.core.model

data class WorkoutRestProgress(
    val recommendation: RestRecommendation,
    val isAfterExercise: Boolean,
)
