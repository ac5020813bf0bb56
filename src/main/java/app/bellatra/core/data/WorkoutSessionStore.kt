/*
 * Declares suspending save of session progress, plus nullable load and clear by workout id.
 */
package app.bellatra.core.data

import app.bellatra.core.model.WorkoutSessionProgress

interface WorkoutSessionStore {
    suspend fun load(workoutId: String): WorkoutSessionProgress?
    suspend fun save(progress: WorkoutSessionProgress)
    suspend fun clear(workoutId: String)
}
