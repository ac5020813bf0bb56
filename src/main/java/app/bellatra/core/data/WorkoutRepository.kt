/*
 * Declares a nullable current-workout lookup and non-null generation, both keyed by user id.
 */
package app.bellatra.core.data

import app.bellatra.core.model.WorkoutPlan

interface WorkoutRepository {
    suspend fun getCurrentWorkout(userId: String): WorkoutPlan?

    suspend fun generateWorkout(userId: String): WorkoutPlan
}
