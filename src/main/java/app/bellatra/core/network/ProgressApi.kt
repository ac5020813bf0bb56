/*
 * Declares a Retrofit suspend GET that returns the current user's progress.
 */
package app.bellatra.core.network

import retrofit2.http.GET

internal interface ProgressApi {
    @GET("api/v1/me/progress")
    suspend fun getProgress(): UserProgressDto
}
