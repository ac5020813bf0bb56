/*
 * Implements UserProfileRepository over a UserProfileApi built by createRetrofit with the given
 * token provider and optional refresher. Each method makes one API call and maps the DTOs with the
 * profile mappers.
 */
package app.bellatra.core.network

import app.bellatra.core.data.UserProfileRepository
import app.bellatra.core.model.LimitationOption
import app.bellatra.core.model.UserProfile

class RetrofitUserProfileRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null
) : UserProfileRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher).create(UserProfileApi::class.java)

    // userId is not sent, because api.get() takes no arguments.
    override suspend fun get(userId: String): UserProfile? {
        val response = api.get()
        // A 404 means no profile and becomes null; any other response without a body throws
        // IllegalStateException.
        if (response.code() == 404) {
            return null
        }
        return response.body()?.toModel() ?: error("Profile response is empty.")
    }

    override suspend fun save(profile: UserProfile): UserProfile {
        return api.save(profile.toRequest()).toModel()
    }

    override suspend fun getLimitationOptions(): List<LimitationOption> {
        return api.getLimitations().map { LimitationOption(it.code, it.label) }
    }
}
