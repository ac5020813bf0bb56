/*
 * Holds workout feedback values, where comment is the only field allowed null.
 */
package app.bellatra.core.network

data class SaveWorkoutFeedbackRequestDto(
    val perceivedExertion: Int,
    val hadDiscomfort: Boolean,
    val desiredAdjustment: String,
    val comment: String?,
    val submittedAt: String,
)
