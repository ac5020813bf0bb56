package app.bellatra.core.network

/**
 * Private, so this type is visible only within this file.
 */
private data class UserOnboardingStatusDto(
    val userId: String,
    val currentStage: String,
    val profileCompleted: Boolean,
    val calibrationCompleted: Boolean,
    val nextStep: String,
)
