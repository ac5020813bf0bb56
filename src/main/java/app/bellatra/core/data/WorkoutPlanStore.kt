/*
 * Declares suspending replacement of the stored WorkoutPlan and a nullable load of it.
 */
package app.bellatra.core.data

import app.bellatra.core.model.WorkoutPlan

interface WorkoutPlanStore {
    suspend fun replace(workout: WorkoutPlan)

    suspend fun loadCurrent(): WorkoutPlan?
}
