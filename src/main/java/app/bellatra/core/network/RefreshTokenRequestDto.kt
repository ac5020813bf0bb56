package app.bellatra.core.network

/**
 * Private, so only code in this file can build it.
 */
private data class RefreshTokenRequestDto(
    val refreshToken: String,
)
