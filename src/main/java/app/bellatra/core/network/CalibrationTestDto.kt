/*
 * One calibration test: code, texts, metric kind, and a duration in seconds when the test is
 * timed.
 */
package app.bellatra.core.network

internal data class CalibrationTestDto(
    val code: String,
    val title: String,
    val description: String,
    val metricKind: String,
    val durationSeconds: Int?,
)
