/*
 * Request body for one recorded set, where repetitions and elapsed seconds may each be null.
 */
package app.bellatra.core.network

data class RecordWorkoutSetRequestDto(
    val completedRepetitions: Int?,
    val elapsedSeconds: Int?,
    val completedAt: String,
)
