package app.bellatra

import app.bellatra.core.model.AuthSession
import app.bellatra.core.model.BiologicalSex
import app.bellatra.core.model.FitnessGoal
import app.bellatra.core.model.TrainingExperience
import app.bellatra.core.model.UserProfile
import app.bellatra.core.network.RetrofitAuthRepository
import app.bellatra.core.network.RetrofitCalibrationRepository
import app.bellatra.core.network.RetrofitUserProfileRepository
import app.bellatra.stub.StandInBackend
import app.bellatra.stub.StandInSettings
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Starts the stand-in backend where the app's BuildConfig.API_BASE_URL points. */
fun startBackend(
    settings: StandInSettings = StandInSettings(),
    clock: () -> Long = System::currentTimeMillis,
): StandInBackend = StandInBackend(settings, clock).start(URI(BuildConfig.API_BASE_URL).port)

/** Registers an account through the app's own repository and stores its session, as a sign-in does. */
fun registerAndStore(email: String = "anna@bellatra.test", password: String = "secret-1"): AuthSession {
    val session = runBlocking {
        RetrofitAuthRepository(BuildConfig.API_BASE_URL).register(email, password, "BELLA-START", null, null)
    }
    AuthSessionStore(RuntimeEnvironment.getApplication()).save(session)
    return session
}

fun storedSession(): AuthSession? = AuthSessionStore(RuntimeEnvironment.getApplication()).load()

/** Launches MainActivity as Android would and returns what it shows. */
fun launchApp(): ComposeScreen {
    val screen = ComposeScreen()
    Robolectric.buildActivity(MainActivity::class.java).setup()
    return screen
}

/** Saves a questionnaire profile for [session] through the app's own repository. */
fun saveProfileFor(session: AuthSession, equipment: List<String> = listOf("none")) = runBlocking {
    RetrofitUserProfileRepository(BuildConfig.API_BASE_URL, { session.accessToken }).save(
        UserProfile(session.userId, "1990-05-17", BiologicalSex.Female, 170.0, 65.0, FitnessGoal.GeneralFitness,
            TrainingExperience.Beginner, 3, 30, equipment, emptyList()),
    )
}

/** Saves a calibration result for [session] through the app's own repository. */
fun saveCalibrationFor(session: AuthSession) = runBlocking {
    RetrofitCalibrationRepository(BuildConfig.API_BASE_URL, { session.accessToken }).saveResult(30, 15, 60, 10, 7)
}
