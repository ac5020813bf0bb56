package app.bellatra.core.network

import app.bellatra.core.data.ProgressRepository
import app.bellatra.core.model.UserProgress

/**
 * With the defaults, the token provider always returns null and no refresher is used.
 */
class RetrofitProgressRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null,
) : ProgressRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher)
        .create(ProgressApi::class.java)

    override suspend fun getProgress(userId: String): UserProgress = api.getProgress().toModel()
}
