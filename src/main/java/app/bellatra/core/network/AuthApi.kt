/*
 * Retrofit endpoints for register, login, refresh and logout; the first two take email and
 * password.
 */
package app.bellatra.core.network

import retrofit2.http.Body
import retrofit2.http.POST

internal interface AuthApi {
    @POST("api/v1/auth/register")
    suspend fun register(@Body request: AuthRequestDto): AuthSessionDto

    @POST("api/v1/auth/login")
    suspend fun login(@Body request: AuthRequestDto): AuthSessionDto

    @POST("api/v1/auth/refresh")
    suspend fun refresh(@Body request: RefreshTokenRequestDto): AuthSessionDto

    /**
     * Sends the refresh token just as refresh does, but returns no body.
     */
    @POST("api/v1/auth/logout")
    suspend fun logout(@Body request: RefreshTokenRequestDto)
}
