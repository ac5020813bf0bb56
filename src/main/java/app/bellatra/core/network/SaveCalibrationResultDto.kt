package app.bellatra.core.network

/**
 * Private, so visible only inside this file; fields take any Int, including negatives.
 */
private data class SaveCalibrationResultDto(
    val squats60Seconds: Int,
    val pushUpsMax: Int,
    val plankSeconds: Int,
    val burpees60Seconds: Int,
    val perceivedExertion: Int,
)
