/*
 * Profile payload that the profile endpoints return. Only sex is nullable, and date of birth, goal
 * and experience arrive as plain strings.
 */
package app.bellatra.core.network

data class UserProfileDto(
    val userId: String,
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
