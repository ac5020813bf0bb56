/*
 * Retrofit endpoints that read and replace the current user's profile and list the available
 * limitation options.
 */
package app.bellatra.core.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

internal interface UserProfileApi {
    /**
     * The Response wrapper lets callers check a non-2xx status, such as a missing profile, without
     * catching an exception.
     */
    @GET("api/v1/me/profile/")
    suspend fun get(): Response<UserProfileDto>

    @GET("api/v1/exercises/limitations")
    suspend fun getLimitations(): List<LimitationOptionDto>

    @PUT("api/v1/me/profile/")
    suspend fun save(@Body request: SaveUserProfileRequestDto): UserProfileDto
}
