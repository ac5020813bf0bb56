/*
 * Sends auth calls through a Retrofit AuthApi and maps each AuthSessionDto response to an
 * AuthSession. Register and login share AuthRequestDto, and refresh and logout share
 * RefreshTokenRequestDto.
 */
package app.bellatra.core.network

import app.bellatra.core.data.AuthRepository
import app.bellatra.core.model.AuthSession

class RetrofitAuthRepository(baseUrl: String) : AuthRepository {
    /**
     * Built from the base URL alone, so no access token provider or refresher is given to
     * createRetrofit here.
     */
    private val api = createRetrofit(baseUrl).create(AuthApi::class.java)

    /**
     * Only username and city pass through clean(); email, password and invite code are sent
     * exactly as given.
     */
    override suspend fun register(
        email: String,
        password: String,
        inviteCode: String?,
        username: String?,
        city: String?,
    ): AuthSession = api.register(
        AuthRequestDto(
            email = email,
            password = password,
            inviteCode = inviteCode,
            username = username.clean(),
            city = city.clean(),
        )
    ).toModel()

    override suspend fun login(email: String, password: String): AuthSession = api.login(
        AuthRequestDto(
            email = email,
            password = password,
        )
    ).toModel()

    override suspend fun refresh(refreshToken: String): AuthSession = api.refresh(
        RefreshTokenRequestDto(refreshToken = refreshToken)
    ).toModel()

    override suspend fun logout(refreshToken: String) {
        api.logout(RefreshTokenRequestDto(refreshToken = refreshToken))
    }
}

/**
 * Every field is copied across without conversion.
 */
private fun AuthSessionDto.toModel(): AuthSession = AuthSession(
    userId = userId,
    email = email,
    accessToken = accessToken,
    expiresAt = expiresAt,
    refreshToken = refreshToken,
    refreshTokenExpiresAt = refreshTokenExpiresAt,
)
