package app.bellatra.core.network

/**
 * Internal, so this type is visible only within this module.
 */
internal data class UserOnboardingStatusDto(
    val userId: String,
    val currentStage: String,
    val profileCompleted: Boolean,
    val calibrationCompleted: Boolean,
    val nextStep: String,
)
