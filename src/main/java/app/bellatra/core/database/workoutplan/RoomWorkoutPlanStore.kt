package app.bellatra.core.database.workoutplan

import app.bellatra.core.data.WorkoutPlanStore
import app.bellatra.core.model.WorkoutPlan

/**
 * [WorkoutPlanStore] backed by the cached-workout-plan tables.
 */
class RoomWorkoutPlanStore(private val dao: CachedWorkoutPlanDao) : WorkoutPlanStore {
    /**
     * Null when no plan is cached.
     */
    override suspend fun loadCurrent(): WorkoutPlan? = dao.getCurrent()?.toModel()

    override suspend fun replace(workout: WorkoutPlan) {
        // Everything is flattened into rows: sets carry their exercise's id, and tips carry it
        // plus their position in techniqueTips.
        dao.replace(
            plan = workout.toEntity(),
            exercises = workout.exercises.map { it.toEntity(workout.id) },
            sets = workout.exercises.flatMap { exercise ->
                exercise.sets.map { it.toEntity(exercise.id) }
            },
            tips = workout.exercises.flatMap { exercise ->
                exercise.techniqueTips.mapIndexed { index, tip ->
                    CachedTechniqueTipEntity(exercise.id, index, tip)
                }
            },
        )
    }
}
