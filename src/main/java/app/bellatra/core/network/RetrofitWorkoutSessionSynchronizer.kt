/*
 * Pushes one locally tracked workout session to the remote API as an ordered series of calls. A
 * start request goes out first, and the status the server returns decides what follows. Unless
 * that status is completed, finished sets are replayed in time order, then skipped exercises, then
 * a completion call if the local stage is Completed. Feedback, when present, is sent in every
 * case.
 */
package app.bellatra.core.network

import app.bellatra.core.data.WorkoutSessionSynchronizer
import app.bellatra.core.model.SetTarget
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSessionProgress
import app.bellatra.core.model.WorkoutSessionStage
import java.time.Instant

/** Synchronizes local workout session progress with the remote workout API. */
class RetrofitWorkoutSessionSynchronizer(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null,
) : WorkoutSessionSynchronizer {
    private val api = createRetrofit(
        baseUrl = baseUrl,
        accessTokenProvider = accessTokenProvider,
        accessTokenRefresher = accessTokenRefresher,
    ).create(WorkoutApiService::class.java)

    override suspend fun synchronize(
        workout: WorkoutPlan,
        progress: WorkoutSessionProgress,
    ) {
        // Both values are required before any network call, and requireNotNull throws
        // IllegalArgumentException if either is null.
        val sessionId = requireNotNull(progress.sessionId)
        val startedAt = requireNotNull(progress.workoutStartedAtEpochMillis)

        val remoteSession = api.startWorkoutSession(
            StartWorkoutSessionRequestDto(
                sessionId = sessionId,
                workoutPlanId = workout.id,
                startedAt = startedAt.toIsoInstant(),
            ),
        )

        // Indexes every planned set across all exercises by id; if two sets share an id,
        // associateBy keeps the last.
        val setsById = workout.exercises
            .flatMap { exercise -> exercise.sets }
            .associateBy { set -> set.id }

        // A session the server already reports as completed gets no set, skip or completion calls,
        // only feedback.
        if (remoteSession.status != COMPLETED_STATUS) {
            // Sorting by timestamp sends sets in the order they were finished; a set done at 1000
            // goes before one at 2000, whatever the map order. An unknown set id throws partway
            // through, after earlier sets were already recorded.
            progress.completedSetAtEpochMillis.toList().sortedBy { (_, completedAt) -> completedAt }.forEach { (setId, completedAt) ->
                val plannedSet = setsById[setId]
                    ?: throw IllegalArgumentException("Completed set does not belong to workout plan.")

                api.recordSet(
                    sessionId = sessionId,
                    setId = setId,
                    request = RecordWorkoutSetRequestDto(
                        completedRepetitions = (plannedSet.target as? SetTarget.Repetitions)?.count,
                        elapsedSeconds = (plannedSet.target as? SetTarget.Duration)?.seconds,
                        completedAt = completedAt.toIsoInstant(),
                    ),
                )
            }

            progress.skippedExercises.forEach { (exerciseId, skippedExercise) ->
                api.recordSkippedExercise(
                    sessionId = sessionId,
                    exerciseId = exerciseId,
                    request = RecordSkippedExerciseRequestDto(
                        completedSetCount = skippedExercise.completedSetCount,
                        skippedAt = skippedExercise.skippedAtEpochMillis.toIsoInstant(),
                    ),
                )
            }

            if (progress.stage == WorkoutSessionStage.Completed) {
                // With no local completion time, the current clock time is sent instead.
                val completedAt = progress.completedAtEpochMillis ?: System.currentTimeMillis()
                api.completeWorkoutSession(
                    sessionId = sessionId,
                    request = CompleteWorkoutSessionRequestDto(completedAt = completedAt.toIsoInstant()),
                )
            }
        }

        progress.feedback?.let { feedback ->
            api.saveWorkoutFeedback(
                sessionId = sessionId,
                request = SaveWorkoutFeedbackRequestDto(
                    perceivedExertion = feedback.perceivedExertion,
                    hadDiscomfort = feedback.hadDiscomfort,
                    desiredAdjustment = feedback.desiredAdjustment,
                    comment = feedback.comment,
                    submittedAt = feedback.submittedAtEpochMillis.toIsoInstant(),
                ),
            )
        }
    }

    private companion object {
        const val COMPLETED_STATUS = "completed"
    }
}

/**
 * Formats as ISO-8601 UTC, so 0 becomes 1970-01-01T00:00:00Z.
 */
private fun Long.toIsoInstant(): String = Instant.ofEpochMilli(this).toString()
