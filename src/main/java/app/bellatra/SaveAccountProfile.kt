/*
 * Saves username, avatar URL and city through the repository and writes the outcome into Compose
 * state. A successful save passes the returned profile and the three input states to applyProfile,
 * then posts a confirmation. A failure puts the exception's message, or a fallback text, into
 * error. Neither message nor error is cleared here.
 */
package app.bellatra

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import app.bellatra.core.data.AccountProfileRepository
import app.bellatra.core.model.AccountProfile

internal suspend fun saveAccountProfile(
    repository: AccountProfileRepository,
    username: MutableState<String>,
    avatarUrl: MutableState<String>,
    city: MutableState<String>,
    profileState: MutableState<AccountProfile?>,
    message: MutableState<String?>,
    error: MutableState<String?>,
    isSaving: MutableState<Boolean>
) {
    // Rethrowing cancellation means a cancelled save shows no error and also leaves isSaving
    // unchanged.
    fun <T> Result<T>.updateState(onSuccess: (T) -> Unit) {
        this.onSuccess(onSuccess)
        onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            error.value = throwable.message
                ?: "Не удалось сохранить профиль аккаунта."
        }
    }
    runCatching {
        repository.save(
            username = username.value,
            avatarUrl = avatarUrl.value,
            city = city.value
        )
    }.updateState { profile ->
        profileState.applyProfile(username, avatarUrl, city, profile)
        message.value = "Профиль аккаунта сохранён"
    }
    // Runs after both success and failure, since runCatching turns exceptions into a Result; only a
    // cancellation, rethrown above, skips it.
    isSaving.value = false
}
