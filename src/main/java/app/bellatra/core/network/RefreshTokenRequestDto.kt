package app.bellatra.core.network

/**
 * Internal, so only code in this module can build it.
 */
internal data class RefreshTokenRequestDto(
    val refreshToken: String,
)
