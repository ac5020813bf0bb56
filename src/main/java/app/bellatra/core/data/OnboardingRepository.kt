/*
 * Declares a single suspending call returning the UserOnboardingStatus, taking no user id.
 */
package app.bellatra.core.data

import app.bellatra.core.model.UserOnboardingStatus

interface OnboardingRepository {
    suspend fun getStatus(): UserOnboardingStatus
}
