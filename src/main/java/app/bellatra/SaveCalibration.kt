/*
 * Saves five calibration measurements through the repository and reports the outcome through
 * Compose state holders.
 */
package app.bellatra

import androidx.compose.runtime.MutableState
import app.bellatra.core.data.CalibrationRepository
import app.bellatra.core.model.CalibrationResult

private suspend fun saveCalibration(
    calibrationRepository: CalibrationRepository,
    squatsValue: Int?,
    pushUpsValue: Int?,
    plankValue: Int?,
    burpeesValue: Int?,
    exertionValue: Int?,
    resultState: MutableState<CalibrationResult?>,
    errorState: MutableState<String?>,
    isLoadingState: MutableState<Boolean>,
) {
    // A null argument throws inside runCatching, so it is reported through errorState like a
    // repository failure; an exception without a message gets the fixed fallback text.
    runCatching {
        calibrationRepository.saveResult(
            squats60Seconds = squatsValue!!,
            pushUpsMax = pushUpsValue!!,
            plankSeconds = plankValue!!,
            burpees60Seconds = burpeesValue!!,
            perceivedExertion = exertionValue!!,
        )
    }
        .onSuccess { result ->
            resultState.value = result
        }
        .onFailure { error ->
            errorState.value = error.message ?: "Не удалось сохранить калибровку."
        }
    // Runs after either outcome, so the loading flag is cleared once the save ends, whether it
    // succeeded or failed.
    isLoadingState.value = false
}
