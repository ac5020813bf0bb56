/*
 * Loads a progress summary and workout history through a Retrofit ProgressApi and maps the DTOs
 * into UserProgress and WorkoutHistoryItem models. The token provider and refresher are forwarded
 * to createRetrofit unchanged.
 */
package app.bellatra.core.network

import app.bellatra.core.data.ProgressRepository
import app.bellatra.core.model.UserProgress
import app.bellatra.core.model.WorkoutHistoryItem

class RetrofitProgressRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null,
) : ProgressRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher)
        .create(ProgressApi::class.java)

    // The userId argument is not sent, since getProgress takes no parameters, so the API call
    // alone decides which progress comes back.
    override suspend fun getProgress(userId: String): UserProgress = api.getProgress().toModel()
}

/**
 * History items are mapped in list order, and an empty history stays empty.
 */
private fun UserProgressDto.toModel(): UserProgress = UserProgress(
    completedWorkoutCount = completedWorkoutCount,
    totalWorkoutMinutes = totalWorkoutMinutes,
    averageCompletionPercent = averageCompletionPercent,
    currentStreakDays = currentStreakDays,
    history = history.map { it.toModel() }
)

private fun WorkoutHistoryItemDto.toModel(): WorkoutHistoryItem = WorkoutHistoryItem(
    sessionId = sessionId,
    workoutPlanId = workoutPlanId,
    title = title,
    startedAt = startedAt,
    completedAt = completedAt,
    durationMinutes = durationMinutes,
    completedSetCount = completedSetCount,
    totalSetCount = totalSetCount,
    completionPercent = completionPercent
)
