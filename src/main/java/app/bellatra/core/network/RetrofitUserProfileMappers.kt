/*
 * Converts profile data between the network DTOs and the domain UserProfile. toModel turns enum
 * fields from strings into constants by matching names case-insensitively. toRequest writes enum
 * names back with a lowercased first letter, which toEnum still matches because it ignores case.
 */
@file:JvmName("RetrofitUserProfileRepositoryKt")

package app.bellatra.core.network

import app.bellatra.core.model.BiologicalSex
import app.bellatra.core.model.FitnessGoal
import app.bellatra.core.model.TrainingExperience
import app.bellatra.core.model.UserProfile

/**
 * Picks the first constant whose name equals the string ignoring case, and throws
 * NoSuchElementException when none matches, so an unknown server value makes the whole mapping
 * fail.
 */
private inline fun <reified T : Enum<T>> String.toEnum(): T =
    enumValues<T>().first { it.name.equals(this, ignoreCase = true) }

/**
 * A null sex stays null, but goal and experience are required and throw on unknown text; the other
 * fields are passed through as they are.
 */
internal fun UserProfileDto.toModel(): UserProfile = UserProfile(
    userId = userId,
    dateOfBirth = dateOfBirth,
    sex = sex?.toEnum<BiologicalSex>(),
    heightCentimeters = heightCentimeters,
    weightKilograms = weightKilograms,
    goal = goal.toEnum<FitnessGoal>(),
    experience = experience.toEnum<TrainingExperience>(),
    trainingDaysPerWeek = trainingDaysPerWeek,
    preferredWorkoutMinutes = preferredWorkoutMinutes,
    availableEquipment = availableEquipment,
    limitations = limitations
)

// Enum names are sent with only their first letter lowercased.
internal fun UserProfile.toRequest(): SaveUserProfileRequestDto = SaveUserProfileRequestDto(
    dateOfBirth = dateOfBirth,
    sex = sex?.name?.replaceFirstChar { it.lowercase() },
    heightCentimeters = heightCentimeters,
    weightKilograms = weightKilograms,
    goal = goal.name.replaceFirstChar { it.lowercase() },
    experience = experience.name.replaceFirstChar { it.lowercase() },
    trainingDaysPerWeek = trainingDaysPerWeek,
    preferredWorkoutMinutes = preferredWorkoutMinutes,
    availableEquipment = availableEquipment,
    limitations = limitations
)
