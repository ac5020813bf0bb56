/*
 * Request body holding a completed set count and a skip timestamp string.
 */
package app.bellatra.core.network

data class RecordSkippedExerciseRequestDto(
    val completedSetCount: Int,
    val skippedAt: String,
)
