/*
 * Holds the profile form's state as a single data-class snapshot, combining loading, saving and
 * completion flags with the entered field values and an optional error message.
 */
package app.bellatra.feature.profile

import app.bellatra.core.model.BiologicalSex
import app.bellatra.core.model.FitnessGoal
import app.bellatra.core.model.LimitationOption
import app.bellatra.core.model.TrainingExperience

/**
 * Defaults describe the state before loading finishes: isLoading starts true, height and weight
 * hold raw text, and equipment starts with the single entry "none".
 */
data class ProfileUiState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val profileExists: Boolean = false,
    val saveCompleted: Boolean = false,
    val dateOfBirth: String = "",
    val sex: BiologicalSex? = null,
    val height: String = "",
    val weight: String = "",
    val goal: FitnessGoal = FitnessGoal.GeneralFitness,
    val experience: TrainingExperience = TrainingExperience.Beginner,
    val trainingDays: Int = 3,
    val workoutMinutes: Int = 45,
    val equipment: Set<String> = setOf("none"),
    val limitationOptions: List<LimitationOption> = emptyList(),
    val limitations: Set<String> = emptySet(),
    val errorMessage: String? = null,
)
