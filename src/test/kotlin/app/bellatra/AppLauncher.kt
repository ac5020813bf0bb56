package app.bellatra

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: the stand-in backend, then MainActivity under Robolectric (the
 * Android host here); prints what its first screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val backend = startBackend()
        try {
            val screen = launchApp()
            screen.waitFor("Войти")
            println("BellaTra (backend ${backend.baseUrl}) shows: ${screen.texts().joinToString(" | ")}")
        } finally {
            ComposeScreen.closeAll()
            backend.stop()
        }
    }
}
