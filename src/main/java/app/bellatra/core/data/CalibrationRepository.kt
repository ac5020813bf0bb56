/*
 * Declares suspending calls to fetch the calibration workout and save its five measured test
 * scores, returning a CalibrationResult.
 */
package app.bellatra.core.data

import app.bellatra.core.model.CalibrationResult
import app.bellatra.core.model.CalibrationWorkout

interface CalibrationRepository {
    suspend fun getWorkout(): CalibrationWorkout
    suspend fun saveResult(
        squats60Seconds: Int,
        pushUpsMax: Int,
        plankSeconds: Int,
        burpees60Seconds: Int,
        perceivedExertion: Int,
    ): CalibrationResult
}
