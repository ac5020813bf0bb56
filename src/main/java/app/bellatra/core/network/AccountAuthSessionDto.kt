/*
 * Session returned by a password change: tokens with expiry strings.
 */
package app.bellatra.core.network

internal data class AccountAuthSessionDto(
    val userId: String,
    val email: String,
    val accessToken: String,
    val expiresAt: String,
    val refreshToken: String,
    val refreshTokenExpiresAt: String,
)
