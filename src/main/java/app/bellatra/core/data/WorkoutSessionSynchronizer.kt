/*
 * Declares one suspending call that takes a WorkoutPlan together with its session progress.
 */
package app.bellatra.core.data

import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSessionProgress

interface WorkoutSessionSynchronizer {
    suspend fun synchronize(workout: WorkoutPlan, progress: WorkoutSessionProgress)
}
