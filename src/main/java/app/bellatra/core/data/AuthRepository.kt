/*
 * Declares suspending authentication calls; login, refresh and register each yield an AuthSession,
 * while logout takes a refresh token and returns nothing.
 */
package app.bellatra.core.data

import app.bellatra.core.model.AuthSession

interface AuthRepository {
    suspend fun login(email: String, password: String): AuthSession

    suspend fun refresh(refreshToken: String): AuthSession

    suspend fun logout(refreshToken: String)

    suspend fun register(
        email: String,
        password: String,
        inviteCode: String?,
        username: String?,
        city: String?
    ): AuthSession
}
