/*
 * Declares a single suspending lookup of UserProgress by user id.
 */
package app.bellatra.core.data

import app.bellatra.core.model.UserProgress

interface ProgressRepository {
    suspend fun getProgress(userId: String): UserProgress
}
