/*
 * Maps workout plans between the domain model and the cached Room rows, and serves them as a
 * WorkoutPlanStore. Writing flattens a plan into one header row plus exercise, set and tip rows,
 * each linked to its parent by id, and passes them all to the DAO in one replace call. Reading
 * takes the DAO's joined result and rebuilds the nested model, sorting every child list by its
 * stored order index. A set's target round-trips through a kind string plus two nullable count
 * columns.
 */
package app.bellatra.core.database.workoutplan

import app.bellatra.core.data.WorkoutPlanStore
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.RestRecommendation
import app.bellatra.core.model.SetTarget
import app.bellatra.core.model.WorkoutExercise
import app.bellatra.core.model.WorkoutSet

/**
 * [WorkoutPlanStore] backed by the cached-workout-plan tables.
 */
class RoomWorkoutPlanStore(private val dao: CachedWorkoutPlanDao) : WorkoutPlanStore {
    /**
     * Returns null when the DAO reports no current plan; otherwise converts the joined rows back
     * into the model.
     */
    override suspend fun loadCurrent(): WorkoutPlan? = dao.getCurrent()?.toModel()

    override suspend fun replace(workout: WorkoutPlan) {
        // Sets are keyed by the exercise's own id, not its exerciseId, because that is the column
        // the set foreign key points at. Tips carry their list position so loading can restore
        // their order.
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

internal fun WorkoutPlan.toEntity(): CachedWorkoutPlanEntity =
    CachedWorkoutPlanEntity(
        workoutId = id,
        schemaVersion = schemaVersion,
        title = title,
        estimatedDurationMinutes = estimatedDurationMinutes,
        generationNote = generationNote,
    )

/**
 * Each rest range is split into separate minimum and maximum columns and rejoined on load.
 */
private fun WorkoutExercise.toEntity(workoutId: String): CachedWorkoutExerciseEntity =
    CachedWorkoutExerciseEntity(
        workoutExerciseId = id,
        workoutId = workoutId,
        exerciseId = exerciseId,
        orderIndex = order,
        name = name,
        description = description,
        mediaType = mediaType,
        mediaUrl = mediaUrl,
        thumbnailUrl = thumbnailUrl,
        restBetweenSetsMinimumSeconds = restBetweenSets.minimumSeconds,
        restBetweenSetsMaximumSeconds = restBetweenSets.maximumSeconds,
        restAfterExerciseMinimumSeconds = restAfterExercise.minimumSeconds,
        restAfterExerciseMaximumSeconds = restAfterExercise.maximumSeconds,
    )

/**
 * Exactly one of the two count columns is filled, matching targetKind; for Repetitions(12) this
 * gives kind "repetitions", repetitions 12 and durationSeconds null.
 */
private fun WorkoutSet.toEntity(workoutExerciseId: String): CachedWorkoutSetEntity {
    val repetitions = (target as? SetTarget.Repetitions)?.count
    val durationSeconds = (target as? SetTarget.Duration)?.seconds
    // The when has no else branch, so a new SetTarget subtype stops this from compiling until it
    // is given its own kind.
    val targetKind =
        when (target) {
            is SetTarget.Repetitions -> REPETITIONS_KIND
            is SetTarget.Duration -> DURATION_KIND
        }

    return CachedWorkoutSetEntity(
        workoutSetId = id,
        workoutExerciseId = workoutExerciseId,
        orderIndex = order,
        targetKind = targetKind,
        repetitions = repetitions,
        durationSeconds = durationSeconds,
    )
}

/**
 * Child lists from a Room relation come back in no guaranteed order, so exercises are sorted by
 * their stored index.
 */
private fun CachedWorkoutPlanWithExercises.toModel(): WorkoutPlan =
    WorkoutPlan(
        id = plan.workoutId,
        schemaVersion = plan.schemaVersion,
        title = plan.title,
        estimatedDurationMinutes = plan.estimatedDurationMinutes,
        generationNote = plan.generationNote,
        exercises =
            exercises
                .sortedBy { it.exercise.orderIndex }
                .map { it.toModel() },
    )

private fun CachedWorkoutExerciseWithDetails.toModel(): WorkoutExercise =
    WorkoutExercise(
        id = exercise.workoutExerciseId,
        exerciseId = exercise.exerciseId,
        order = exercise.orderIndex,
        name = exercise.name,
        description = exercise.description,
        mediaType = exercise.mediaType,
        mediaUrl = exercise.mediaUrl,
        thumbnailUrl = exercise.thumbnailUrl,
        techniqueTips =
            techniqueTips
                .sortedBy { it.orderIndex }
                .map { it.text },
        sets =
            sets
                .sortedBy { it.orderIndex }
                .map { it.toModel() },
        restBetweenSets =
            RestRecommendation(
                minimumSeconds = exercise.restBetweenSetsMinimumSeconds,
                maximumSeconds = exercise.restBetweenSetsMaximumSeconds,
            ),
        restAfterExercise =
            RestRecommendation(
                minimumSeconds = exercise.restAfterExerciseMinimumSeconds,
                maximumSeconds = exercise.restAfterExerciseMaximumSeconds,
            ),
    )

/**
 * Rebuilds the target from targetKind: a null count column for the chosen kind throws from
 * requireNotNull, and an unrecognized kind throws via error.
 */
private fun CachedWorkoutSetEntity.toModel(): WorkoutSet =
    WorkoutSet(
        id = workoutSetId,
        order = orderIndex,
        target =
            when (targetKind) {
                REPETITIONS_KIND ->
                    SetTarget.Repetitions(
                        requireNotNull(repetitions),
                    )
                DURATION_KIND ->
                    SetTarget.Duration(
                        requireNotNull(durationSeconds),
                    )
                else -> error("Unknown cached set target kind: $targetKind")
            },
    )

/**
 * These strings are stored in the database, so changing them makes existing cached rows fail to
 * load.
 */
private const val DURATION_KIND = "duration"
private const val REPETITIONS_KIND = "repetitions"
