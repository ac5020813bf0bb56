/*
 * Holds profile values as plain fields, with dates and choices stored as strings, and sex is the
 * only nullable field.
 */
package app.bellatra.core.network

data class SaveUserProfileRequestDto(
    val dateOfBirth: String,
    val sex: String?,
    val heightCentimeters: Double,
    val weightKilograms: Double,
    val goal: String,
    val experience: String,
    val trainingDaysPerWeek: Int,
    val preferredWorkoutMinutes: Int,
    val availableEquipment: List<String>,
    val limitations: List<String>,
)
