/*
 * Retrofit interface that fetches the current user's onboarding status from api/v1/me/onboarding
 * in a suspend call.
 */
package app.bellatra.core.network

import retrofit2.http.GET

internal interface OnboardingApi {
    @GET("api/v1/me/onboarding")
    suspend fun getStatus(): UserOnboardingStatusDto
}
