/*
 * Holds one history entry as nine immutable values; completionPercent is stored as given, not
 * computed from the set counts.
 */
package app.bellatra.core.network

data class WorkoutHistoryItemDto(
    val sessionId: String,
    val workoutPlanId: String,
    val title: String,
    val startedAt: String,
    val completedAt: String,
    val durationMinutes: Int,
    val completedSetCount: Int,
    val totalSetCount: Int,
    val completionPercent: Int,
)
