/*
 * Request body for a password change: the current password, then the new one twice.
 */
package app.bellatra.core.network

internal data class ChangePasswordRequestDto(
    val currentPassword: String,
    val newPassword: String,
    val confirmPassword: String,
)
