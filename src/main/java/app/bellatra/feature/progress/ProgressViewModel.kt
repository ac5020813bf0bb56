/*
 * Loads a user's progress from the repository and exposes the result as a StateFlow of
 * ProgressUiState. A load starts at construction and again on each refresh. Each load first sets
 * the loading flag and clears any error. A coroutine in viewModelScope then replaces the whole
 * state on success, or keeps the previous progress and adds an error message on failure.
 */
package app.bellatra.feature.progress

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.bellatra.core.data.ProgressRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProgressViewModel(
    private val userId: String,
    private val repository: ProgressRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProgressUiState())
    val uiState: StateFlow<ProgressUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun refresh() {
        load()
    }

    private fun load() {
        // The copy keeps any earlier progress on screen while the reload runs.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            runCatching { repository.getProgress(userId) }
                .onSuccess { progress -> _uiState.value = ProgressUiState(isLoading = false, progress = progress) }
                .onFailure {
                    // The copy keeps the last successful progress, so an error does not blank data
                    // that was already shown.
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "Не удалось загрузить прогресс")
                }
        }
    }

    class Factory(
        private val userId: String,
        private val repository: ProgressRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ProgressViewModel(userId, repository) as T
    }
}
