package app.bellatra.feature.profile

import app.bellatra.core.model.LimitationOption
import app.bellatra.core.model.UserProfile

/**
 * Builds a fully loaded state. Lists become sets, so duplicate equipment or limitations collapse
 * to one entry.
 */
fun UserProfile.toUiState(
    limitationOptions: List<LimitationOption>,
    saveCompleted: Boolean = false,
): ProfileUiState = ProfileUiState(
    isLoading = false,
    isLoaded = true,
    saveCompleted = saveCompleted,
    dateOfBirth = dateOfBirth,
    sex = sex,
    heightCentimeters = heightCentimeters.toEditableNumber(),
    weightKilograms = weightKilograms.toEditableNumber(),
    goal = goal,
    experience = experience,
    trainingDaysPerWeek = trainingDaysPerWeek,
    preferredWorkoutMinutes = preferredWorkoutMinutes,
    equipment = availableEquipment.toSet(),
    limitationOptions = limitationOptions,
    limitations = limitations.toSet(),
)

/**
 * Whole numbers drop the trailing ".0" so the field edits cleanly: 180.0 becomes "180", while 72.5
 * stays "72.5".
 */
private fun Double.toEditableNumber(): String = if (this % 1.0 == 0.0) this.toInt().toString() else toString()
