/*
 * Immutable snapshot of workout totals, streak and history items, with no validation of values.
 */
package app.bellatra.core.model

data class UserProgress(
    val completedWorkoutCount: Int,
    val totalWorkoutMinutes: Int,
    val averageCompletionPercent: Int,
    val currentStreakDays: Int,
    val history: List<WorkoutHistoryItem>,
)
