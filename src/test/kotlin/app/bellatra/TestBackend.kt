package app.bellatra

import app.bellatra.core.model.AuthSession
import app.bellatra.core.model.BiologicalSex
import app.bellatra.core.model.FitnessGoal
import app.bellatra.core.model.TrainingExperience
import app.bellatra.core.model.UserProfile
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.network.RetrofitAuthRepository
import app.bellatra.core.network.RetrofitCalibrationRepository
import app.bellatra.core.network.RetrofitUserProfileRepository
import app.bellatra.core.network.RetrofitWorkoutRepository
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
    screen.activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    return screen
}

/** Saves a questionnaire profile for [session] through the app's own repository. */
fun saveProfileFor(session: AuthSession, equipment: List<String> = listOf("none")) = runBlocking {
    RetrofitUserProfileRepository(BuildConfig.API_BASE_URL, { session.accessToken }).save(
        UserProfile(session.userId, "1990-05-17", BiologicalSex.Female, 170.0, 65.0, FitnessGoal.GeneralFitness,
            TrainingExperience.Beginner, 3, 30, equipment, emptyList()),
    )
}

/** Saves a calibration result for [session] (a beginner's: two sets an exercise) through the app's own repository. */
fun saveCalibrationFor(session: AuthSession) = runBlocking {
    RetrofitCalibrationRepository(BuildConfig.API_BASE_URL, { session.accessToken }).saveResult(5, 2, 10, 1, 7)
}

/** A user past the questionnaire and calibration, with a generated plan, signed in on this device. */
fun readyUserWithPlan(): Pair<AuthSession, WorkoutPlan> {
    val session = registerAndStore()
    saveProfileFor(session)
    saveCalibrationFor(session)
    return session to runBlocking {
        RetrofitWorkoutRepository(BuildConfig.API_BASE_URL, { session.accessToken }).generateWorkout(session.userId)
    }
}

/**
 * Saves the questionnaire shown on [screen] and stops [backend] once the profile is stored, before
 * the app goes on: the main looper, which makes the app's next calls, is not idled until then.
 */
fun saveQuestionnaireThenLoseBackend(screen: ComposeScreen, session: AuthSession, backend: StandInBackend) {
    screen.waitFor("Сохранить анкету")
    screen.type("Дата рождения (ГГГГ-ММ-ДД)", "1990-05-17")
    screen.type("Рост, см", "172,5")
    screen.type("Вес, кг", "68")
    screen.click("Сохранить анкету", settle = false)
    val profiles = RetrofitUserProfileRepository(BuildConfig.API_BASE_URL, { session.accessToken })
    val end = System.currentTimeMillis() + 10_000
    while (runBlocking { profiles.get(session.userId) } == null && System.currentTimeMillis() < end) Thread.sleep(20)
    Thread.sleep(500)
    backend.stop()
}
