/*
 * Session returned by register, login and refresh, with token expiry strings.
 */
package app.bellatra.core.network

internal data class AuthSessionDto(
    val userId: String,
    val email: String,
    val accessToken: String,
    val expiresAt: String,
    val refreshToken: String,
    val refreshTokenExpiresAt: String,
)
