/*
 * Immutable feedback record stamped with epoch milliseconds; comment is the only nullable field.
 */
package app.bellatra.core.model

data class WorkoutFeedback(
    val perceivedExertion: Int,
    val hadDiscomfort: Boolean,
    val desiredAdjustment: String,
    val comment: String?,
    val submittedAtEpochMillis: Long,
)
