/*
 * Holds access and refresh tokens, each paired with its own expiry kept as a string.
 */
package app.bellatra.core.model

data class AuthSession(
    val userId: String,
    val email: String,
    val accessToken: String,
    val expiresAt: String,
    val refreshToken: String,
    val refreshTokenExpiresAt: String,
)
