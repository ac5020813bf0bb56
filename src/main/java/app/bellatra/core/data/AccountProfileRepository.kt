/*
 * Declares suspending operations on the account profile: reading it, saving fields, uploading an
 * avatar as raw bytes, and changing the password, which yields an AuthSession.
 */
package app.bellatra.core.data

import app.bellatra.core.model.AccountProfile
import app.bellatra.core.model.AuthSession

interface AccountProfileRepository {
    suspend fun get(): AccountProfile
    suspend fun save(username: String?, avatarUrl: String?, city: String?): AccountProfile
    suspend fun uploadAvatar(fileName: String?, contentType: String, bytes: ByteArray): AccountProfile
    suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): AuthSession
}
