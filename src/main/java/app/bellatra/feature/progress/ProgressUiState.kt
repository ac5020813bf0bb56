/*
 * An immutable snapshot of the progress screen, which starts as loading with no data or error.
 */
package app.bellatra.feature.progress

import app.bellatra.core.model.UserProgress

data class ProgressUiState(
    val isLoading: Boolean = true,
    val progress: UserProgress? = null,
    val errorMessage: String? = null,
)
