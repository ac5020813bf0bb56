/*
 * Fetches the calibration workout and submits calibration results through a Retrofit
 * CalibrationApi, converting each DTO into its core model. The token provider and refresher go
 * straight to createRetrofit. By default the provider returns null and there is no refresher.
 */
package app.bellatra.core.network

import app.bellatra.core.data.CalibrationRepository
import app.bellatra.core.model.CalibrationResult
import app.bellatra.core.model.CalibrationTest
import app.bellatra.core.model.CalibrationWorkout

class RetrofitCalibrationRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null,
) : CalibrationRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher)
        .create(CalibrationApi::class.java)

    override suspend fun getWorkout(): CalibrationWorkout = api.getWorkout().toModel()

    // The five measurements are forwarded unchanged with no range checks here; the returned result
    // is built from the server's response.
    override suspend fun saveResult(
        squats60Seconds: Int,
        pushUpsMax: Int,
        plankSeconds: Int,
        burpees60Seconds: Int,
        perceivedExertion: Int,
    ): CalibrationResult = api.saveResult(
        SaveCalibrationResultDto(
            squats60Seconds = squats60Seconds,
            pushUpsMax = pushUpsMax,
            plankSeconds = plankSeconds,
            burpees60Seconds = burpees60Seconds,
            perceivedExertion = perceivedExertion,
        )
    ).toModel()
}

/**
 * Tests are mapped one by one, so the workout keeps the order the server sent them in.
 */
private fun CalibrationWorkoutDto.toModel(): CalibrationWorkout = CalibrationWorkout(
    version = version,
    tests = tests.map { it.toModel() },
)

private fun CalibrationTestDto.toModel(): CalibrationTest = CalibrationTest(
    code = code,
    title = title,
    description = description,
    metricKind = metricKind,
    durationSeconds = durationSeconds,
)

/**
 * Holds the measurements as the server returned them, plus userId, fitnessLevel, score and
 * completedAt.
 */
private fun CalibrationResultDto.toModel(): CalibrationResult = CalibrationResult(
    userId = userId,
    fitnessLevel = fitnessLevel,
    score = score,
    squats60Seconds = squats60Seconds,
    pushUpsMax = pushUpsMax,
    plankSeconds = plankSeconds,
    burpees60Seconds = burpees60Seconds,
    perceivedExertion = perceivedExertion,
    completedAt = completedAt,
)
