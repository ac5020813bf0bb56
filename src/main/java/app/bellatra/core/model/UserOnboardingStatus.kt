/*
 * Snapshot of a user's onboarding: stage and next step as strings, plus profile and calibration
 * completion flags.
 */
package app.bellatra.core.model

data class UserOnboardingStatus(
    val userId: String,
    val currentStage: String,
    val profileCompleted: Boolean,
    val calibrationCompleted: Boolean,
    val nextStep: String,
)
