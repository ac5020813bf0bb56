/*
 * Immutable account record; username, avatarUrl, city and updatedAt may be null, while timestamps
 * stay strings.
 */
package app.bellatra.core.model

data class AccountProfile(
    val userId: String,
    val email: String,
    val role: String,
    val username: String?,
    val avatarUrl: String?,
    val city: String?,
    val createdAt: String,
    val updatedAt: String?,
)
