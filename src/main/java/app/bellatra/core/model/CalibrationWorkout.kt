/*
 * Groups a version string with an ordered list of calibration tests.
 */
package app.bellatra.core.model

data class CalibrationWorkout(
    val version: String,
    val tests: List<CalibrationTest>,
)
