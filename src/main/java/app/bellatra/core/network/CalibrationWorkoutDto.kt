/*
 * A versioned calibration workout, holding its list of tests.
 */
package app.bellatra.core.network

internal data class CalibrationWorkoutDto(
    val version: String,
    val tests: List<CalibrationTestDto>,
)
