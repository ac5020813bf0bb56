/*
 * Holds session id, plan id and start time, all non-null strings.
 */
package app.bellatra.core.network

data class StartWorkoutSessionRequestDto(
    val sessionId: String,
    val workoutPlanId: String,
    val startedAt: String,
)
