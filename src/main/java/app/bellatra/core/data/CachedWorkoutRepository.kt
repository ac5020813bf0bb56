/*
 * Puts a WorkoutPlanStore behind a remote WorkoutRepository: every plan the remote side returns is
 * written to the store before being returned, while a null result leaves the store untouched.
 * Generation has no fallback.
 */
package app.bellatra.core.data

import app.bellatra.core.model.WorkoutPlan

class CachedWorkoutRepository(
    private val remoteRepository: WorkoutRepository,
    private val localStore: WorkoutPlanStore
) : WorkoutRepository {
    override suspend fun getCurrentWorkout(userId: String): WorkoutPlan? {
        // Any failure while fetching or caching falls back to the locally stored plan.
        return try {
            val workout = remoteRepository.getCurrentWorkout(userId)
            if (workout != null) {
                localStore.replace(workout)
            }
            workout
        } catch (throwable: Throwable) {
            // With nothing stored either, the original remote failure is rethrown.
            localStore.loadCurrent() ?: throw throwable
        }
    }

    override suspend fun generateWorkout(userId: String): WorkoutPlan {
        val workout = remoteRepository.generateWorkout(userId)
        localStore.replace(workout)
        return workout
    }
}
