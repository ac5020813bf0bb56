package app.bellatra.core.network

import app.bellatra.core.model.UserProgress
import app.bellatra.core.model.WorkoutHistoryItem

/**
 * History entries are mapped one by one and keep the order the server sent them in.
 */
private fun UserProgressDto.toModel(): UserProgress = UserProgress(
    completedWorkoutCount = completedWorkoutCount,
    totalWorkoutMinutes = totalWorkoutMinutes,
    averageCompletionPercent = averageCompletionPercent,
    currentStreakDays = currentStreakDays,
    history = history.map { it.toModel() }
)

/**
 * A straight field copy: completion percent is taken as sent, not recomputed from the set counts.
 */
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
