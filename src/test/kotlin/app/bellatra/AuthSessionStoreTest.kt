/*
 * Checks that AuthSessionStore treats a stored session with one missing field as no session. It
 * saves and reloads a full session, then deletes one key from the preferences file behind the
 * store. That file name and key are what this test depends on.
 */
package app.bellatra

import android.content.Context
import app.bellatra.core.model.AuthSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthSessionStoreTest {
    @Test
    fun `a partly written session loads as none`() {
        val context = RuntimeEnvironment.getApplication()
        val store = AuthSessionStore(context)
        val session = AuthSession("u", "a@b.cd", "access", "2030-01-01T00:00:00Z", "refresh", "2030-02-01T00:00:00Z")
        store.save(session)
        assertEquals(session, store.load())

        // commit writes synchronously, so the next load already sees the removed key.
        context.getSharedPreferences("bellatra-auth", Context.MODE_PRIVATE).edit().remove("refresh-token-expires-at").commit()
        assertNull(store.load())
    }
}
