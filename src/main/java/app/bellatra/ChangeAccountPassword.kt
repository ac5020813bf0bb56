/*
 * Sends the three password fields to the repository and writes the outcome into Compose state. On
 * success the fields are emptied, the returned session goes to onSessionUpdated, and a
 * confirmation appears in passwordMessage. On failure, passwordError gets the exception's message.
 * This function only clears isChangingPassword and never sets it.
 */
package app.bellatra

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import app.bellatra.core.data.AccountProfileRepository
import app.bellatra.core.model.AuthSession

internal suspend fun changeAccountPassword(
    repository: AccountProfileRepository,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>,
    onSessionUpdated: (AuthSession) -> Unit,
    passwordMessage: MutableState<String?>,
    passwordError: MutableState<String?>,
    isChangingPassword: MutableState<Boolean>
) {
    // Only one branch fires per Result. A CancellationException is rethrown so that a cancelled
    // coroutine stops and does not show up as an error.
    fun <T> Result<T>.updateState(onSuccess: (T) -> Unit) {
        this.onSuccess(onSuccess)
        onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            // An exception with a null message falls back to the fixed text.
            passwordError.value = throwable.message
                ?: "Не удалось изменить пароль."
        }
    }
    runCatching {
        repository.changePassword(
            currentPassword = currentPassword.value,
            newPassword = newPassword.value,
            confirmPassword = confirmPassword.value
        )
    }.updateState { session ->
        currentPassword.value = ""
        newPassword.value = ""
        confirmPassword.value = ""
        onSessionUpdated(session)
        passwordMessage.value = "Пароль изменён. Сессия обновлена."
    }
    // Cleared on both paths, because runCatching turns a failed change into a Result; only a
    // cancellation, rethrown above, skips it.
    isChangingPassword.value = false
}
