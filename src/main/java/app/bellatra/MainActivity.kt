package app.bellatra

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.bellatra.core.data.CachedWorkoutRepository
import app.bellatra.core.database.BellaTraDatabase
import app.bellatra.core.database.workout.RoomWorkoutSessionStore
import app.bellatra.core.database.workoutplan.RoomWorkoutPlanStore
import app.bellatra.core.network.RetrofitAccountProfileRepository
import app.bellatra.core.network.RetrofitAuthRepository
import app.bellatra.core.network.RetrofitCalibrationRepository
import app.bellatra.core.network.RetrofitOnboardingRepository
import app.bellatra.core.network.RetrofitProgressRepository
import app.bellatra.core.network.RetrofitUserProfileRepository
import app.bellatra.core.network.RetrofitWorkoutRepository
import app.bellatra.core.network.RetrofitWorkoutSessionSynchronizer
import app.bellatra.feature.profile.ProfileRoute
import app.bellatra.feature.progress.ProgressRoute
import app.bellatra.feature.workout.WorkoutRoute
import app.bellatra.reminders.WorkoutReminderReceiver
import app.bellatra.reminders.WorkoutReminderScheduler
import app.bellatra.reminders.WorkoutReminderSettingsStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {
    private val database by lazy { BellaTraDatabase.create(this) }
    private val authSessionStore by lazy { AuthSessionStore(this) }
    private val workoutReminderSettingsStore by lazy { WorkoutReminderSettingsStore(this) }
    private val workoutReminderScheduler by lazy { WorkoutReminderScheduler(this, workoutReminderSettingsStore) }
    private val authRepository by lazy { RetrofitAuthRepository("https://api.fitness-backend.example/") }
    /**
     * The session is read from the store on every call, so a token saved by the refresher reaches
     * all repositories without rebuilding them.
     */
    private val accessTokenProvider: () -> String? = { authSessionStore.load()?.accessToken }
    /**
     * Serialises refreshes so parallel requests that fail at once never spend the same refresh
     * token twice.
     */
    private val authRefreshLock = Any()
    // Refreshes the stored session; yields the new access token, or null when no refresh is possible.
    private val accessTokenRefresher: () -> String? = {
        synchronized(authRefreshLock) {
            // Read inside the lock, so a caller that waited behind another refresh picks up the
            // refresh token that refresh just saved.
            val refreshToken = authSessionStore.load()?.refreshToken
            if (refreshToken.isNullOrBlank()) {
                null
            } else {
                // Blocks the calling thread until the refresh call returns; any failure, including
                // a rejected refresh token, yields null.
                runBlocking {
                    runCatching {
                        // The new session is saved before its access token is returned, so the
                        // provider and the next refresh both see it.
                        authRepository.refresh(refreshToken).also { authSessionStore.save(it) }.accessToken
                    }.getOrNull()
                }
            }
        }
    }
    private val remoteWorkoutRepository by lazy {
        RetrofitWorkoutRepository("https://api.fitness-backend.example/", accessTokenProvider, accessTokenRefresher)
    }
    private val workoutRepository by lazy {
        CachedWorkoutRepository(remoteWorkoutRepository, RoomWorkoutPlanStore(database.cachedWorkoutPlanDao()))
    }
    private val workoutSessionStore by lazy { RoomWorkoutSessionStore(database.workoutSessionDao()) }
    private val workoutSessionSynchronizer by lazy {
        RetrofitWorkoutSessionSynchronizer("https://api.fitness-backend.example/", accessTokenProvider, accessTokenRefresher)
    }
    private val userProfileRepository by lazy {
        RetrofitUserProfileRepository("https://api.fitness-backend.example/", accessTokenProvider, accessTokenRefresher)
    }
    private val accountProfileRepository by lazy {
        RetrofitAccountProfileRepository("https://api.fitness-backend.example/", accessTokenProvider, accessTokenRefresher)
    }
    private val progressRepository by lazy {
        RetrofitProgressRepository("https://api.fitness-backend.example/", accessTokenProvider, accessTokenRefresher)
    }
    private val onboardingRepository by lazy {
        RetrofitOnboardingRepository("https://api.fitness-backend.example/", accessTokenProvider, accessTokenRefresher)
    }
    private val calibrationRepository by lazy {
        RetrofitCalibrationRepository("https://api.fitness-backend.example/", accessTokenProvider, accessTokenRefresher)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The channel has to exist before any reminder notification can be posted.
        WorkoutReminderReceiver.createNotificationChannel(this)
        // Runs on every launch, before any UI is shown.
        workoutReminderScheduler.reschedule()
        setContent {
            BellaTraTheme {
                Surface {
                    BellaTraApp()
                }
            }
        }
    }

    @Composable
    private fun BellaTraApp() {
        // Starts from the stored session; null means the sign-in screen is shown.
        var session by remember { mutableStateOf(authSessionStore.load()) }
        val currentSession = session

        if (currentSession == null) {
            AuthScreen(authRepository) { authenticatedSession ->
                authSessionStore.save(authenticatedSession)
                session = authenticatedSession
            }
            return
        }

        val userId = currentSession.userId
        // Keyed by userId, so a different account goes through the profile step again.
        var profileReady by remember(userId) { mutableStateOf(false) }
        if (!profileReady) {
            ProfileRoute(
                userId = userId,
                repository = userProfileRepository,
                initialLoad = true,
                onCompleted = { profileReady = true }
            )
            return
        }

        var onboardingLoaded by remember(userId) { mutableStateOf(false) }
        var needsCalibration by remember(userId) { mutableStateOf(false) }
        var requestCalibrationUpdate by remember(userId) { mutableStateOf(false) }

        // A failed status call leaves the status null, which skips calibration instead of blocking
        // the app.
        LaunchedEffect(userId, profileReady) {
            if (!profileReady) return@LaunchedEffect
            onboardingLoaded = false
            val status = runCatching { onboardingRepository.getStatus() }.getOrNull()
            // Only an exact "calibration" next step forces the calibration screen.
            needsCalibration = status?.nextStep == "calibration"
            onboardingLoaded = true
        }

        if (!onboardingLoaded) {
            LoadingScreen()
            return
        }

        // Calibration here cannot be closed; the screen stays until it completes.
        if (needsCalibration) {
            CalibrationScreen(
                repository = calibrationRepository,
                allowClose = false,
                onCompleted = { needsCalibration = false }
            )
            return
        }

        var selectedTab by remember { mutableStateOf(AppTab.Workout) }
        val scope = rememberCoroutineScope()

        // An optional calibration replaces the whole scaffold, bottom bar included, until it
        // completes or is closed.
        if (requestCalibrationUpdate) {
            CalibrationScreen(
                repository = calibrationRepository,
                allowClose = true,
                onCompleted = { requestCalibrationUpdate = false },
                modifier = Modifier.padding(20.dp)
            )
            return
        }

        Scaffold(
            bottomBar = {
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surface,
                    tonalElevation = 8.dp
                ) {
                    // This list sets the order of the tabs in the bar; Workout is also the tab
                    // selected at first.
                    listOf(
                        AppTab.Workout,
                        AppTab.Progress,
                        AppTab.Profile,
                        AppTab.Reminders
                    ).forEach { tab ->
                        NavigationBarItem(
                            selected = selectedTab == tab,
                            onClick = { selectedTab = tab },
                            icon = { Icon(painterResource(tab.iconRes), contentDescription = tab.label) },
                            label = { Text(tab.label) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = MaterialTheme.colorScheme.primary,
                                selectedTextColor = MaterialTheme.colorScheme.primary,
                                indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                                unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        )
                    }
                }
            }
        ) { padding ->
            when (selectedTab) {
                AppTab.Workout -> WorkoutRoute(
                    userId = currentSession.userId,
                    repository = workoutRepository,
                    sessionStore = workoutSessionStore,
                    sessionSynchronizer = workoutSessionSynchronizer,
                    modifier = Modifier.padding(padding)
                )
                // Sessions changed from the profile hub are persisted and replace the current one,
                // so the screens below pick them up.
                AppTab.Profile -> ProfileHubRoute(
                    repository = accountProfileRepository,
                    onSessionUpdated = {
                        authSessionStore.save(it)
                        session = it
                    },
                    onSignOut = {
                        val refreshToken = authSessionStore.load()?.refreshToken
                        authSessionStore.clear()
                        session = null
                        if (!refreshToken.isNullOrBlank()) {
                            scope.launch {
                                // Best effort: a failed logout call is ignored, and the user stays
                                // signed out locally.
                                runCatching { authRepository.logout(refreshToken) }
                            }
                        }
                    },
                    questionnaire = {
                        ProfileRoute(
                            userId = currentSession.userId,
                            repository = userProfileRepository,
                            initialLoad = false,
                            onCompleted = {},
                            onRequestCalibration = { requestCalibrationUpdate = true },
                            modifier = it
                        )
                    },
                    modifier = Modifier.padding(padding)
                )
                AppTab.Progress -> ProgressRoute(
                    userId = currentSession.userId,
                    repository = progressRepository,
                    modifier = Modifier.padding(padding)
                )
                AppTab.Reminders -> ReminderSettingsRoute(
                    settingsStore = workoutReminderSettingsStore,
                    scheduler = workoutReminderScheduler,
                    modifier = Modifier.padding(padding)
                )
            }
        }
    }
}
