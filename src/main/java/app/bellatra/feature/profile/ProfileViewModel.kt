/*
 * Keeps the editable profile form for one user as a single state flow. It loads the stored profile
 * and the limitation options when created, and saves the form back through the repository. Every
 * field setter goes through the private update, which also clears the save flag and any error
 * message. save checks the text fields, builds a UserProfile with sorted lists and replaces the
 * state with the returned profile. toUiState and toEditableNumber turn a stored profile back into
 * form text.
 */
package app.bellatra.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.bellatra.core.data.UserProfileRepository
import app.bellatra.core.model.BiologicalSex
import app.bellatra.core.model.FitnessGoal
import app.bellatra.core.model.TrainingExperience
import app.bellatra.core.model.UserProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.bellatra.core.model.LimitationOption

class ProfileViewModel(
    private val userId: String,
    private val repository: UserProfileRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    init { load() }

    fun updateDateOfBirth(value: String) = update { copy(dateOfBirth = value) }
    fun updateHeight(value: String) = update { copy(height = value) }
    fun updateWeight(value: String) = update { copy(weight = value) }
    fun updateSex(value: BiologicalSex?) = update { copy(sex = value) }
    fun updateGoal(value: FitnessGoal) = update { copy(goal = value) }
    fun updateExperience(value: TrainingExperience) = update { copy(experience = value) }
    /**
     * Out-of-range input is clamped, not rejected: 0 becomes 1 and 9 becomes 7.
     */
    fun updateTrainingDays(value: Int) = update { copy(trainingDays = value.coerceIn(1, 7)) }
    /**
     * 5 becomes 10 and 240 becomes 180.
     */
    fun updateWorkoutMinutes(value: Int) = update { copy(workoutMinutes = value.coerceIn(10, 180)) }

    /**
     * "none" cannot be combined with other codes, and the set is never left empty. Starting from
     * {none}, toggling "bands" gives {none, bands} and then {bands}. Toggling "bands" again
     * empties the set, which falls back to {none}. Toggling "none" on {bands} gives {none}.
     */
    fun toggleEquipment(code: String) = update {
        var next = if (code in equipment) equipment - code else equipment + code
        // "none" is exclusive with every other equipment code
        if (code == "none" && code in next) next = setOf("none")
        if (code != "none" && code in next) next = next - "none"
        copy(equipment = next.ifEmpty { setOf("none") })
    }

    fun toggleLimitation(code: String) = update {
        copy(limitations = if (code in limitations) limitations - code else limitations + code)
    }

    /**
     * The UI calls this after it reacts to saveCompleted, so one save is handled only once.
     */
    fun consumeSaveCompleted() = _uiState.update { it.copy(saveCompleted = false) }

    fun save() {
        // The state is captured before the coroutine starts, so edits made while saving are not
        // part of the saved profile.
        val current = _uiState.value
        // A comma is accepted as the decimal separator, so "72,5" parses to 72.5.
        val height = current.height.replace(',', '.').toDoubleOrNull()
        val weight = current.weight.replace(',', '.').toDoubleOrNull()
        // The regex checks only the layout of four, two and two digits separated by hyphens. Any
        // value that fails to parse stops the save before the coroutine runs.
        if (!DATE_PATTERN.matches(current.dateOfBirth) || height == null || weight == null) {
            _uiState.update {
                it.copy(errorMessage = "Проверь дату, рост и вес. Дата нужна в формате ГГГГ-ММ-ДД.")
            }
            return
        }

        _uiState.update { it.copy(isSaving = true, saveCompleted = false, errorMessage = null) }
        viewModelScope.launch {
            runCatching {
                val profile = UserProfile(
                    userId = userId,
                    dateOfBirth = current.dateOfBirth,
                    sex = current.sex,
                    heightCentimeters = height,
                    weightKilograms = weight,
                    goal = current.goal,
                    experience = current.experience,
                    trainingDaysPerWeek = current.trainingDays,
                    preferredWorkoutMinutes = current.workoutMinutes,
                    availableEquipment = current.equipment.sorted(),
                    limitations = current.limitations.sorted()
                )
                // On success the whole state is replaced with the returned profile and the options
                // from the snapshot, so edits made while saving are discarded.
                repository.save(profile)
            }.onSuccess { profile ->
                _uiState.value = profile.toUiState(current.limitationOptions, saveCompleted = true)
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isSaving = false, errorMessage = "Не удалось сохранить профиль: ${error.message ?: "неизвестная ошибка"}")
                }
            }
        }
    }

    private fun load() {
        viewModelScope.launch {
            runCatching {
                // The options are fetched first and the profile second. If either call throws, the
                // form keeps its current fields and shows the error.
                repository.getLimitationOptions() to repository.get(userId)
            }.onSuccess { (options, profile) ->
                _uiState.value = profile?.toUiState(options)
                    ?: ProfileUiState(isLoading = false, limitationOptions = options)
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isLoading = false, errorMessage = "Не удалось загрузить профиль: ${error.message ?: "неизвестная ошибка"}")
                }
            }
        }
    }

    /**
     * Clearing saveCompleted and errorMessage on each edit keeps an old success or error from
     * showing after the user changes a field.
     */
    private fun update(transform: ProfileUiState.() -> ProfileUiState) {
        _uiState.update { it.transform().copy(saveCompleted = false, errorMessage = null) }
    }

    class Factory(
        private val userId: String,
        private val repository: UserProfileRepository
    ) : ViewModelProvider.Factory {
        /**
         * create returns a ProfileViewModel whatever modelClass is passed, so the cast matches
         * only when that class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ProfileViewModel(userId, repository) as T
    }

    private companion object {
        /**
         * Regex.matches requires the whole string to match, so the pattern needs no anchors.
         */
        val DATE_PATTERN = Regex("\\d{4}-\\d{2}-\\d{2}")
    }
}

/**
 * saveCompleted is true only on the path that follows a successful save.
 */
fun UserProfile.toUiState(
    limitationOptions: List<LimitationOption>,
    saveCompleted: Boolean = false,
): ProfileUiState = ProfileUiState(
    isLoading = false,
    profileExists = true,
    saveCompleted = saveCompleted,
    dateOfBirth = dateOfBirth,
    sex = sex,
    height = heightCentimeters.toEditableNumber(),
    weight = weightKilograms.toEditableNumber(),
    goal = goal,
    experience = experience,
    trainingDays = trainingDaysPerWeek,
    workoutMinutes = preferredWorkoutMinutes,
    equipment = availableEquipment.toSet(),
    limitationOptions = limitationOptions,
    limitations = limitations.toSet(),
)

/**
 * Whole numbers lose their decimal part, so 180.0 becomes "180" while 72.5 stays "72.5".
 */
private fun Double.toEditableNumber(): String = if (this % 1.0 == 0.0) this.toInt().toString() else toString()
