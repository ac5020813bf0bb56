/*
 * Account profile as the server returns it; username, avatar, city and update time may be null.
 */
package app.bellatra.core.network

internal data class AccountProfileDto(
    val userId: String,
    val email: String,
    val role: String,
    val username: String?,
    val avatarUrl: String?,
    val city: String?,
    val createdAt: String,
    val updatedAt: String?,
)
