/*
 * Immutable summary of one workout session, with start and end times kept as plain strings and set
 * counts as integers.
 */
package app.bellatra.core.model

data class WorkoutHistoryItem(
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
