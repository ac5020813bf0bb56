/*
 * Aggregate workout totals and streak, along with the history entries.
 */
package app.bellatra.core.network

data class UserProgressDto(
    val completedWorkoutCount: Int,
    val totalWorkoutMinutes: Int,
    val averageCompletionPercent: Int,
    val currentStreakDays: Int,
    val history: List<WorkoutHistoryItemDto>,
)
