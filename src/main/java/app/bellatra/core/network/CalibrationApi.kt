/*
 * Retrofit endpoints that fetch the calibration workout and PUT its result.
 */
package app.bellatra.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

internal interface CalibrationApi {
    @GET("api/v1/me/calibration/")
    suspend fun getWorkout(): CalibrationWorkoutDto

    /**
     * The reply is a CalibrationResultDto.
     */
    @PUT("api/v1/me/calibration/")
    suspend fun saveResult(@Body request: SaveCalibrationResultDto): CalibrationResultDto
}
