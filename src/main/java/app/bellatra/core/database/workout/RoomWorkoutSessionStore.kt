package app.bellatra.core.database.workout

import app.bellatra.core.data.WorkoutSessionStore
import app.bellatra.core.model.WorkoutSessionProgress

class RoomWorkoutSessionStore(
    private val dao: WorkoutSessionDao
) : WorkoutSessionStore {
    /**
     * Returns null when no session is stored for this workout.
     */
    override suspend fun load(workoutId: String): WorkoutSessionProgress? =
        dao.get(workoutId)?.toModel()

    /**
     * Writes the whole progress as one snapshot. A set with no recorded time is stored as 0L.
     * Skipped exercises come from a map, so each exerciseId appears once, matching the table's
     * key.
     */
    override suspend fun save(progress: WorkoutSessionProgress) {
        dao.replace(
            progress.toEntity(),
            progress.completedSetIds.map { setId ->
                CompletedWorkoutSetEntity(
                    workoutId = progress.workoutId,
                    setId = setId,
                    completedAtEpochMillis =
                        progress.completedSetAtEpochMillis[setId] ?: 0L
                )
            },
            progress.skippedExercises.map { (exerciseId, skipped) ->
                SkippedWorkoutExerciseEntity(
                    workoutId = progress.workoutId,
                    exerciseId = exerciseId,
                    completedSetCount = skipped.completedSetCount,
                    skippedAtEpochMillis = skipped.skippedAtEpochMillis
                )
            }
        )
    }

    /**
     * Completed and skipped rows reference workout_sessions with ON DELETE CASCADE, so any
     * deletion of the session row also removes them.
     */
    override suspend fun clear(workoutId: String) {
        dao.delete(workoutId)
    }
}
