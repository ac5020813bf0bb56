/*
 * Immutable record of a user's body measurements, goal, training schedule and equipment.
 */
package app.bellatra.core.model

/**
 * Nothing is validated on construction, and sex is the only nullable field.
 */
data class UserProfile(
    val userId: String,
    val dateOfBirth: String,
    val sex: BiologicalSex?,
    val heightCentimeters: Double,
    val weightKilograms: Double,
    val goal: FitnessGoal,
    val experience: TrainingExperience,
    val trainingDaysPerWeek: Int,
    val preferredWorkoutMinutes: Int,
    val availableEquipment: List<String>,
    val limitations: List<String>,
)
