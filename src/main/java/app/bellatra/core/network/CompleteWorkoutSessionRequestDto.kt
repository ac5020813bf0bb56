/*
 * Request body that completes a workout session, with its completion time as text.
 */
package app.bellatra.core.network

data class CompleteWorkoutSessionRequestDto(
    val completedAt: String,
)
