/*
 * Declares suspending profile access: a nullable lookup by user id, limitation options, and saving
 * a profile.
 */
package app.bellatra.core.data

import app.bellatra.core.model.LimitationOption
import app.bellatra.core.model.UserProfile

interface UserProfileRepository {
    suspend fun get(userId: String): UserProfile?
    suspend fun getLimitationOptions(): List<LimitationOption>
    suspend fun save(profile: UserProfile): UserProfile
}
