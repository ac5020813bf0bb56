/*
 * Account profile repository backed by Retrofit. Each method builds a request DTO or a multipart
 * part, calls AccountProfileApi, and maps the reply to a model with toModel. The API client is
 * created once, when the repository is constructed, from the base URL and the token callbacks.
 */
package app.bellatra.core.network

import app.bellatra.core.data.AccountProfileRepository
import app.bellatra.core.model.AccountProfile
import app.bellatra.core.model.AuthSession
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class RetrofitAccountProfileRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null,
) : AccountProfileRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher)
        .create(AccountProfileApi::class.java)

    override suspend fun get(): AccountProfile = api.get().toModel()

    // Every text field passes through clean, so blank input is sent as null rather than as an
    // empty or padded string.
    override suspend fun save(
        username: String?,
        avatarUrl: String?,
        city: String?,
    ): AccountProfile = api.save(
        SaveAccountProfileRequestDto(
            username = username.clean(),
            avatarUrl = avatarUrl.clean(),
            city = city.clean(),
        ),
    ).toModel()

    override suspend fun changePassword(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String,
    ): AuthSession = api.changePassword(
        ChangePasswordRequestDto(
            currentPassword = currentPassword,
            newPassword = newPassword,
            confirmPassword = confirmPassword,
        ),
    ).toModel()

    override suspend fun uploadAvatar(
        fileName: String?,
        contentType: String,
        bytes: ByteArray,
    ): AccountProfile {
        // A content type that cannot be parsed, such as "not a type", falls back to
        // application/octet-stream instead of failing.
        val mediaType = contentType.toMediaTypeOrNull() ?: "application/octet-stream".toMediaType()
        val file = bytes.toRequestBody(mediaType)
        // Sent as a multipart part named "file"; fileName may be null, in which case no filename
        // is given.
        return api.uploadAvatar(
            MultipartBody.Part.createFormData(
                name = "file",
                filename = fileName,
                body = file,
            ),
        ).toModel()
    }
}
