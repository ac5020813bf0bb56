/*
 * Reads the user's onboarding status from a Retrofit OnboardingApi and copies the DTO field by
 * field into UserOnboardingStatus. The token provider and refresher reach createRetrofit
 * unchanged; by default the provider returns null and there is no refresher.
 */
package app.bellatra.core.network

import app.bellatra.core.data.OnboardingRepository
import app.bellatra.core.model.UserOnboardingStatus

class RetrofitOnboardingRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null,
) : OnboardingRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher)
        .create(OnboardingApi::class.java)

    override suspend fun getStatus(): UserOnboardingStatus = api.getStatus().toModel()
}

private fun UserOnboardingStatusDto.toModel(): UserOnboardingStatus = UserOnboardingStatus(
    userId = userId,
    currentStage = currentStage,
    profileCompleted = profileCompleted,
    calibrationCompleted = calibrationCompleted,
    nextStep = nextStep,
)
