/*
 * One user's calibration result: fitness level, score, four test counts, exertion, and completion
 * time as text.
 */
package app.bellatra.core.network

internal data class CalibrationResultDto(
    val userId: String,
    val fitnessLevel: String,
    val score: Int,
    val squats60Seconds: Int,
    val pushUpsMax: Int,
    val plankSeconds: Int,
    val burpees60Seconds: Int,
    val perceivedExertion: Int,
    val completedAt: String,
)
