/*
 * Calls RefreshTokenAuthenticator directly on hand-built 401 responses. It checks that the first
 * 401 is retried with a bearer token from the refresher, and that a 401 coming after an earlier
 * 401, a refresher that returns null, or no refresher at all each give null, so OkHttp does not
 * retry.
 */
package app.bellatra.core.network

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RefreshTokenAuthenticatorTest {
    private val request = Request.Builder().url("http://127.0.0.1/api/v1/me/progress").header("Authorization", "Bearer old").build()

    private fun unauthorized(prior: Response? = null): Response = Response.Builder()
        .request(request).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").priorResponse(prior).build()

    @Test
    fun `a first 401 is retried with the refreshed token, a second one or a failed refresh gives up`() {
        var refreshes = 0
        val authenticator = RefreshTokenAuthenticator { refreshes++; "new" }

        assertEquals("Bearer new", authenticator.authenticate(null, unauthorized())?.header("Authorization"))
        // A response with a prior 401 gives up without calling the refresher again, so the count
        // stays at 1.
        assertNull(authenticator.authenticate(null, unauthorized(prior = unauthorized())))
        assertEquals(1, refreshes)

        assertNull(RefreshTokenAuthenticator { null }.authenticate(null, unauthorized()))
        assertNull(RefreshTokenAuthenticator(null).authenticate(null, unauthorized()))
    }
}
