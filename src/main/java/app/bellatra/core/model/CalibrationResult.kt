/*
 * Immutable record of one user's calibration outcome: a score, four test measurements, exertion
 * and a text completion time.
 */
package app.bellatra.core.model

data class CalibrationResult(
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
