/*
 * OkHttp authenticator that, when a request is challenged, asks the optional refresher for a new
 * token and retries the original request with it as a bearer header.
 */
package app.bellatra.core.network

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class RefreshTokenAuthenticator(
    private val accessTokenRefresher: (() -> String?)?,
) : Authenticator {
    override fun authenticate(
        route: Route?,
        response: Response,
    ): Request? {
        // Returning null tells OkHttp to stop. That happens with no refresher, or once
        // responseCount is 2 or more.
        if (accessTokenRefresher == null || response.responseCount >= 2) return null

        val refreshedToken = accessTokenRefresher.invoke()
        if (refreshedToken.isNullOrBlank()) return null

        return response.request.newBuilder()
            .header("Authorization", "Bearer $refreshedToken")
            .build()
    }
}
