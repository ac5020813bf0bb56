/*
 * Immutable description of one calibration test, whose durationSeconds may be null.
 */
package app.bellatra.core.model

data class CalibrationTest(
    val code: String,
    val title: String,
    val description: String,
    val metricKind: String,
    val durationSeconds: Int?,
)
