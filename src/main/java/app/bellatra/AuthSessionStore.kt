/*
 * Persists one AuthSession as six string entries in a private SharedPreferences file and reads it
 * back. load rebuilds the session only when every entry is present, save writes all six in one
 * batch, and clear empties the file, so a later load returns null.
 */
package app.bellatra

import android.content.Context
import android.content.SharedPreferences
import app.bellatra.core.model.AuthSession

internal class AuthSessionStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("bellatra-auth", Context.MODE_PRIVATE)

    /**
     * Returns null as soon as any one of the six keys is missing, so a partly written file never
     * yields a session.
     */
    fun load(): AuthSession? {
        val userId = preferences.getString(KEY_USER_ID, null) ?: return null
        val email = preferences.getString(KEY_EMAIL, null) ?: return null
        val accessToken = preferences.getString(KEY_ACCESS_TOKEN, null) ?: return null
        val expiresAt = preferences.getString(KEY_EXPIRES_AT, null) ?: return null
        val refreshToken = preferences.getString(KEY_REFRESH_TOKEN, null) ?: return null
        val refreshTokenExpiresAt =
            preferences.getString(KEY_REFRESH_TOKEN_EXPIRES_AT, null) ?: return null
        return AuthSession(
            userId = userId,
            email = email,
            accessToken = accessToken,
            expiresAt = expiresAt,
            refreshToken = refreshToken,
            refreshTokenExpiresAt = refreshTokenExpiresAt,
        )
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * load right after this call already sees the new values.
     */
    fun save(session: AuthSession) {
        preferences.edit()
            .putString(KEY_USER_ID, session.userId)
            .putString(KEY_EMAIL, session.email)
            .putString(KEY_ACCESS_TOKEN, session.accessToken)
            .putString(KEY_EXPIRES_AT, session.expiresAt)
            .putString(KEY_REFRESH_TOKEN, session.refreshToken)
            .putString(KEY_REFRESH_TOKEN_EXPIRES_AT, session.refreshTokenExpiresAt)
            .apply()
    }

    fun clear() {
        // Wipes every key in the bellatra-auth file, not just the six listed below.
        preferences.edit().clear().apply()
    }

    /**
     * These names are the keys on disk; renaming one makes load return null for sessions saved
     * under the old name.
     */
    private companion object {
        const val KEY_USER_ID = "user-id"
        const val KEY_EMAIL = "email"
        const val KEY_ACCESS_TOKEN = "access-token"
        const val KEY_EXPIRES_AT = "expires-at"
        const val KEY_REFRESH_TOKEN = "refresh-token"
        const val KEY_REFRESH_TOKEN_EXPIRES_AT = "refresh-token-expires-at"
    }
}
