package app.bellatra.core.network

/**
 * Internal, so visible only inside this module; fields take any Int, including negatives.
 */
internal data class SaveCalibrationResultDto(
    val squats60Seconds: Int,
    val pushUpsMax: Int,
    val plankSeconds: Int,
    val burpees60Seconds: Int,
    val perceivedExertion: Int,
)
