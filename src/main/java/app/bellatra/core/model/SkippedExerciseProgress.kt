/*
 * Holds the count of sets completed before a skip and the skip time in epoch milliseconds.
 */
package app.bellatra.core.model

data class SkippedExerciseProgress(
    val completedSetCount: Int,
    val skippedAtEpochMillis: Long,
)
