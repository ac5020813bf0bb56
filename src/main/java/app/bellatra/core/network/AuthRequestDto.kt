/*
 * Credentials body for register and login; optional fields default to null.
 */
package app.bellatra.core.network

internal data class AuthRequestDto(
    val email: String,
    val password: String,
    val inviteCode: String? = null,
    val username: String? = null,
    val city: String? = null,
)
