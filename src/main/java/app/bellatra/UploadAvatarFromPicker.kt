/*
 * Reads the picked image from its URI, checks its size, uploads it, and writes the result into
 * Compose state. The read, the size check and the upload share one runCatching. So an unreadable
 * image, an oversized one and a repository failure all end the same way, with the message in
 * error. On success, the returned profile is passed with the field states to applyProfile.
 */
package app.bellatra

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

import app.bellatra.core.data.AccountProfileRepository
import app.bellatra.core.model.AccountProfile

internal suspend fun uploadAvatarFromPicker(
    context: Context,
    uri: Uri,
    repository: AccountProfileRepository,
    profileState: MutableState<AccountProfile?>,
    username: MutableState<String>,
    avatarUrl: MutableState<String>,
    city: MutableState<String>,
    message: MutableState<String?>,
    error: MutableState<String?>,
    isUploadingAvatar: MutableState<Boolean>
) {
    fun <T> Result<T>.updateState(onSuccess: (T) -> Unit) {
        this.onSuccess(onSuccess)
        onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            error.value = throwable.message
                ?: "Не удалось загрузить аватар."
        }
    }
    runCatching {
        // A null read is turned into an exception so it takes the same error path as the other
        // failures.
        val upload = readAvatarUpload(context, uri)
            ?: throw IllegalArgumentException("Не удалось прочитать выбранное изображение.")
        // Avatars larger than 5 MB are rejected before upload.
        if (upload.bytes.size > 5 * 1024 * 1024) {
            // The limit is 5,242,880 bytes, so a file of exactly that size passes and one byte
            // more is rejected.
            throw IllegalArgumentException("Аватар должен быть не больше 5 MB.")
        }
        repository.uploadAvatar(
            fileName = upload.fileName,
            contentType = upload.contentType,
            bytes = upload.bytes
        )
    }.updateState { profile ->
        profileState.applyProfile(username, avatarUrl, city, profile)
        message.value = "Аватар загружен"
    }
    // Cleared even when the read or size check fails, since those throw inside runCatching; only a
    // cancellation, rethrown above, skips it.
    isUploadingAvatar.value = false
}
