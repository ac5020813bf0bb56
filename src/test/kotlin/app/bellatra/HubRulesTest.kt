/*
 * Tests three rules of the progress and account screens by calling their logic directly, without
 * launching an activity. The rules are: a failed progress reload, the avatar size limit, and a
 * failed password change. A local fake repository records the size of each upload and refuses
 * every password change with the backend's message. The helpers receive plain mutableStateOf
 * holders, so each effect can be read back after the call returns.
 */
package app.bellatra

import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import app.bellatra.core.data.AccountProfileRepository
import app.bellatra.core.data.ProgressRepository
import app.bellatra.core.model.AccountProfile
import app.bellatra.core.model.AuthSession
import app.bellatra.core.model.UserProgress
import app.bellatra.feature.progress.ProgressViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HubRulesTest {
    private val account = AccountProfile("u", "a@b.cd", "user", null, "http://127.0.0.1/media/avatars/1", null, "2026-01-01T00:00:00Z", null)

    /** Records uploads; a password change fails as the backend refuses a wrong current password. */
    private inner class Accounts : AccountProfileRepository {
        // Byte counts of the uploads that reached the repository, in order; the size test expects
        // exactly one entry.
        val uploads = mutableListOf<Int>()
        override suspend fun get() = account
        override suspend fun save(username: String?, avatarUrl: String?, city: String?) = account
        // Returns the same account unchanged while recording the size, so only the refusal path
        // affects what the test sees.
        override suspend fun uploadAvatar(fileName: String?, contentType: String, bytes: ByteArray) = account.also { uploads += bytes.size }
        override suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): AuthSession =
            throw IOException("Текущий пароль указан неверно.")
    }

    /**
     * Drains main-dispatcher work left by the view model and state writes, so none of it is
     * pending when the next test starts.
     */
    @After
    fun runQueuedWork() = ComposeScreen.closeAll()

    @Test
    fun `a failed refresh keeps the last progress beside the error`() {
        val loaded = UserProgress(2, 60, 80, 1, emptyList())
        var fail = false
        val viewModel = ProgressViewModel("u", object : ProgressRepository {
            override suspend fun getProgress(userId: String): UserProgress = if (fail) throw IOException("offline") else loaded
        })
        // Idling before setting fail lets the load the view model starts on creation finish with
        // loaded; the refresh after that is the one that fails.
        shadowOf(Looper.getMainLooper()).idle()
        fail = true
        viewModel.refresh()
        shadowOf(Looper.getMainLooper()).idle()
        // The last good progress stays in the state next to the error message, rather than being
        // cleared.
        assertEquals(loaded, viewModel.uiState.value.progress)
        assertEquals("Не удалось загрузить прогресс", viewModel.uiState.value.errorMessage)
    }

    @Test
    fun `an avatar of exactly 5 MB is uploaded, one byte more is refused`() {
        val context = RuntimeEnvironment.getApplication()
        val repository = Accounts()
        val error = mutableStateOf<String?>(null)
        val message = mutableStateOf<String?>(null)
        // The limit is inclusive: 5,242,880 bytes must be uploaded and 5,242,881 refused.
        for (size in listOf(5 * 1024 * 1024, 5 * 1024 * 1024 + 1)) {
            val file = File(context.cacheDir, "avatar-$size").apply { writeBytes(ByteArray(size)) }
            runBlocking {
                // Both files go through the same message and error holders, so after the loop
                // error holds the outcome of the larger file.
                uploadAvatarFromPicker(context, Uri.fromFile(file), repository, mutableStateOf(null), mutableStateOf(""),
                    mutableStateOf(""), mutableStateOf(""), message, error, mutableStateOf(true))
            }
        }
        // Only the first size reached uploadAvatar; the larger file was refused before any upload.
        assertEquals(listOf(5 * 1024 * 1024), repository.uploads)
        assertEquals("Аватар должен быть не больше 5 MB.", error.value)
    }

    @Test
    fun `a failed password change keeps the typed passwords`() {
        val current = mutableStateOf("old-secret")
        val new = mutableStateOf("new-secret")
        val confirm = mutableStateOf("new-secret")
        val passwordError = mutableStateOf<String?>(null)
        // busy starts true, so the assertion below shows that the helper resets it on failure too.
        val busy = mutableStateOf(true)
        var updated: AuthSession? = null
        runBlocking {
            // Accounts always throws IOException here; the helper must catch it, show its message
            // in passwordError and never call the update callback.
            changeAccountPassword(Accounts(), current, new, confirm, { updated = it }, mutableStateOf(null), passwordError, busy)
        }
        assertEquals(listOf("old-secret", "new-secret", "new-secret"), listOf(current.value, new.value, confirm.value))
        assertEquals("Текущий пароль указан неверно.", passwordError.value)
        assertEquals(false, busy.value)
        assertNull(updated)
    }
}
