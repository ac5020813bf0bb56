/*
 * Implements WorkoutSessionStore on Room. It flattens a WorkoutSessionProgress into one session
 * row plus completed-set and skipped-exercise child rows, and rebuilds it from the joined
 * WorkoutSessionWithDetails that the DAO returns. save passes all three parts to a single
 * dao.replace call. load returns null when there is no session row for the id, and clear deletes
 * by workout id.
 */
package app.bellatra.core.database.workout

import app.bellatra.core.data.WorkoutSessionStore
import app.bellatra.core.model.RestRecommendation
import app.bellatra.core.model.SkippedExerciseProgress
import app.bellatra.core.model.WorkoutFeedback
import app.bellatra.core.model.WorkoutRestProgress
import app.bellatra.core.model.WorkoutSessionProgress
import app.bellatra.core.model.WorkoutSessionStage

class RoomWorkoutSessionStore(
    private val dao: WorkoutSessionDao
) : WorkoutSessionStore {
    override suspend fun load(workoutId: String): WorkoutSessionProgress? =
        dao.get(workoutId)?.toModel()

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

    override suspend fun clear(workoutId: String) {
        dao.delete(workoutId)
    }
}

/**
 * Rest and feedback are spread across nullable columns, and when either one is null, all of its
 * columns are written as NULL. The stage is stored by enum name, so stored rows only load while
 * the WorkoutSessionStage constant keeps that name, because toModel parses it with valueOf.
 */
private fun WorkoutSessionProgress.toEntity(): WorkoutSessionEntity =
    WorkoutSessionEntity(
        workoutId = workoutId,
        sessionId = sessionId,
        stage = stage.name,
        currentExerciseIndex = currentExerciseIndex,
        workoutStartedAtEpochMillis = workoutStartedAtEpochMillis,
        stageStartedAtEpochMillis = stageStartedAtEpochMillis,
        completedAtEpochMillis = completedAtEpochMillis,
        restMinimumSeconds = rest?.recommendation?.minimumSeconds,
        restMaximumSeconds = rest?.recommendation?.maximumSeconds,
        restIsAfterExercise = rest?.isAfterExercise,
        perceivedExertion = feedback?.perceivedExertion,
        hadDiscomfort = feedback?.hadDiscomfort,
        desiredAdjustment = feedback?.desiredAdjustment,
        feedbackComment = feedback?.comment,
        feedbackSubmittedAtEpochMillis = feedback?.submittedAtEpochMillis
    )

/**
 * Rest and feedback come back only when every column they need is set, so rows written before
 * the feedback columns existed load without feedback.
 */
private fun WorkoutSessionWithDetails.toModel(): WorkoutSessionProgress {
    // These values are copied into locals so the null checks below can smart-cast them to non-null
    // values.
    val restMinimumSeconds = session.restMinimumSeconds
    val restMaximumSeconds = session.restMaximumSeconds
    val restIsAfterExercise = session.restIsAfterExercise
    val perceivedExertion = session.perceivedExertion
    val hadDiscomfort = session.hadDiscomfort
    val desiredAdjustment = session.desiredAdjustment
    val feedbackSubmittedAt = session.feedbackSubmittedAtEpochMillis
    return WorkoutSessionProgress(
        workoutId = session.workoutId,
        sessionId = session.sessionId,
        stage = WorkoutSessionStage.valueOf(session.stage),
        currentExerciseIndex = session.currentExerciseIndex,
        completedSetIds = completedSets.map { it.setId }.toSet(),
        completedSetAtEpochMillis = completedSets.associate { it.setId to it.completedAtEpochMillis },
        workoutStartedAtEpochMillis = session.workoutStartedAtEpochMillis,
        stageStartedAtEpochMillis = session.stageStartedAtEpochMillis,
        completedAtEpochMillis = session.completedAtEpochMillis,
        rest = if (restMinimumSeconds != null && restMaximumSeconds != null && restIsAfterExercise != null) {
            WorkoutRestProgress(RestRecommendation(restMinimumSeconds, restMaximumSeconds), restIsAfterExercise)
        } else {
            null
        },
        skippedExercises = skippedExercises.associate {
            it.exerciseId to SkippedExerciseProgress(it.completedSetCount, it.skippedAtEpochMillis)
        },
        feedback = if (perceivedExertion != null && hadDiscomfort != null && desiredAdjustment != null && feedbackSubmittedAt != null) {
            WorkoutFeedback(perceivedExertion, hadDiscomfort, desiredAdjustment, session.feedbackComment, feedbackSubmittedAt)
        } else {
            null
        }
    )
}
