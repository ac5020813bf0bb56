/*
 * Holds a rest recommendation and whether it follows a whole exercise.
 */
package app.bellatra.feature.workout

import app.bellatra.core.model.RestRecommendation

data class RestState(
    val recommendation: RestRecommendation,
    val isAfterExercise: Boolean,
)
