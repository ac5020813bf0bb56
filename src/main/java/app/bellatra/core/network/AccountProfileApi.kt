/*
 * Retrofit endpoints for the signed-in user's account: read and update the profile, upload an
 * avatar, and change the password.
 */
package app.bellatra.core.network

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part

internal interface AccountProfileApi {
    @GET("api/v1/me/account/")
    suspend fun get(): AccountProfileDto

    @PUT("api/v1/me/account/")
    suspend fun save(@Body request: SaveAccountProfileRequestDto): AccountProfileDto

    /**
     * Multipart POST where the caller builds the file part; the reply is the updated profile.
     */
    @Multipart
    @POST("api/v1/me/account/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): AccountProfileDto

    /**
     * Replies with a session holding tokens rather than with a profile.
     */
    @PUT("api/v1/me/password")
    suspend fun changePassword(@Body request: ChangePasswordRequestDto): AccountAuthSessionDto
}
