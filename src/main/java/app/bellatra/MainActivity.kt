/*
 * Hosts the app's only activity and its top-level Compose flow. It lazily builds the database, the
 * reminder stores and the network repositories, which all share one stored auth session. The UI
 * then passes through gates in order: sign-in, profile completion, an onboarding status check and
 * a required calibration, before it shows a four-tab scaffold. The access-token provider reads the
 * session store on every call, and the refresher swaps in a refreshed session under a lock. Both
 * are passed to each Retrofit repository except the auth one. Sign-in, profile updates and
 * sign-out each write the session store and the remembered session state together, so the UI and
 * later token reads agree.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import app.bellatra.core.data.AuthRepository
import app.bellatra.core.data.CalibrationRepository
import app.bellatra.core.model.AuthSession
import app.bellatra.core.model.CalibrationResult

/**
 * Holds every dependency as a lazy property of this instance. Each one is built on first use, from
 * onCreate or from a composable, and reused after that. Properties that depend on others
 * (scheduler on settings store, cached repository on remote repository and database) build their
 * dependencies on demand.
 */
class MainActivity : ComponentActivity() {
    /**
     * Not touched by onCreate. The database is first opened when the Workout tab needs the cached
     * plan store or the session store.
     */
    private val database by lazy { BellaTraDatabase.create(this) }
    private val authSessionStore by lazy { AuthSessionStore(this) }
    private val workoutReminderSettingsStore by lazy { WorkoutReminderSettingsStore(this) }
    /**
     * Uses the same settings store instance that the Reminders tab edits, so schedules and
     * settings read one source.
     */
    private val workoutReminderScheduler by lazy { WorkoutReminderScheduler(this, workoutReminderSettingsStore) }
    /**
     * Built with the base URL only. Unlike the other Retrofit repositories it gets no token
     * provider or refresher; refresh and logout take the refresh token as an argument.
     */
    private val authRepository by lazy { RetrofitAuthRepository(BuildConfig.API_BASE_URL) }
    /**
     * Reads the store on every call instead of caching. A session saved by sign-in,
     * onSessionUpdated or the refresher is picked up by the next request. Yields null once the
     * store is cleared.
     */
    private val accessTokenProvider: () -> String? = { authSessionStore.load()?.accessToken }
    /**
     * Monitor for accessTokenRefresher. Refreshes run one at a time, and a caller that waited
     * reloads the store inside the lock, so it starts from the session the previous caller saved.
     */
    private val authRefreshLock = Any()
    // Refreshes the stored session; yields the new access token, or null when no refresh is possible.
    private val accessTokenRefresher: () -> String? = {
        synchronized(authRefreshLock) {
            // Loaded inside the lock rather than captured earlier, so a token already spent by a
            // parallel refresh is not sent again.
            val refreshToken = authSessionStore.load()?.refreshToken
            // A missing or blank refresh token gives null without any network call.
            if (refreshToken.isNullOrBlank()) {
                null
            } else {
                // Bridges the suspending refresh call into this plain function. The calling thread
                // is blocked, and the lock is held, until the refresh finishes.
                runBlocking {
                    // Any throwable from refresh or save becomes null. When refresh itself throws,
                    // nothing is saved and the old session stays in the store.
                    runCatching {
                        // The new session is saved before its access token is returned, so
                        // accessTokenProvider already yields the same token on the next request.
                        authRepository.refresh(refreshToken).also { authSessionStore.save(it) }.accessToken
                    }.getOrNull()
                }
            }
        }
    }
    private val remoteWorkoutRepository by lazy {
        RetrofitWorkoutRepository(BuildConfig.API_BASE_URL, accessTokenProvider, accessTokenRefresher)
    }
    /**
     * The Workout tab receives this wrapper, not the remote repository directly. Plans pass
     * through a Room store built on cachedWorkoutPlanDao.
     */
    private val workoutRepository by lazy {
        CachedWorkoutRepository(remoteWorkoutRepository, RoomWorkoutPlanStore(database.cachedWorkoutPlanDao()))
    }
    /**
     * Local store for workout sessions. The Workout tab gets it together with the synchronizer
     * below, which uses the same token pair as the repositories.
     */
    private val workoutSessionStore by lazy { RoomWorkoutSessionStore(database.workoutSessionDao()) }
    private val workoutSessionSynchronizer by lazy {
        RetrofitWorkoutSessionSynchronizer(BuildConfig.API_BASE_URL, accessTokenProvider, accessTokenRefresher)
    }
    private val userProfileRepository by lazy {
        RetrofitUserProfileRepository(BuildConfig.API_BASE_URL, accessTokenProvider, accessTokenRefresher)
    }
    private val accountProfileRepository by lazy {
        RetrofitAccountProfileRepository(BuildConfig.API_BASE_URL, accessTokenProvider, accessTokenRefresher)
    }
    private val progressRepository by lazy {
        RetrofitProgressRepository(BuildConfig.API_BASE_URL, accessTokenProvider, accessTokenRefresher)
    }
    private val onboardingRepository by lazy {
        RetrofitOnboardingRepository(BuildConfig.API_BASE_URL, accessTokenProvider, accessTokenRefresher)
    }
    private val calibrationRepository by lazy {
        RetrofitCalibrationRepository(BuildConfig.API_BASE_URL, accessTokenProvider, accessTokenRefresher)
    }

    /**
     * Runs on every activity creation, including recreation after a configuration change. It
     * creates the reminder notification channel and asks the scheduler to reschedule before any UI
     * is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WorkoutReminderReceiver.createNotificationChannel(this)
        workoutReminderScheduler.reschedule()
        // The whole UI is BellaTraApp inside the app theme and a Surface, so screens inherit the
        // theme's colors and typography.
        setContent {
            BellaTraTheme {
                Surface {
                    BellaTraApp()
                }
            }
        }
    }

    /**
     * Composes exactly one screen per pass, chosen in order: the auth screen when there is no
     * session, the profile questionnaire until it completes, a spinner while onboarding status
     * loads, the forced calibration, an optional recalibration, then the tabbed scaffold. Each
     * early return skips everything below it, so state remembered further down is created only
     * once the gates above have passed.
     */
    @Composable
    private fun BellaTraApp() {
        // Loaded from the store once when this composable enters composition. After that it
        // changes only through the assignments in this function, so every session change here also
        // writes the store.
        var session by remember { mutableStateOf(authSessionStore.load()) }
        // Local copy so the null check below smart-casts. The delegated `session` property cannot
        // be smart-cast.
        val currentSession = session
        // Remembered before the sign-in screen can replace the app, so a logout sent on sign-out
        // outlives the screens it leaves.
        val scope = rememberCoroutineScope()

        if (currentSession == null) {
            // The session is saved before the state changes. By the time the profile gate's
            // repositories run, accessTokenProvider already returns the new token.
            AuthScreen(authRepository) { authenticatedSession ->
                authSessionStore.save(authenticatedSession)
                session = authenticatedSession
            }
            return
        }

        val userId = currentSession.userId
        // Keyed by userId, so signing in as another user resets it. It starts false whenever this
        // composable re-enters composition, so the questionnaire with initialLoad = true shows
        // again then.
        var profileReady by remember(userId) { mutableStateOf(false) }
        if (!profileReady) {
            // The only way past this gate is onCompleted. Until the route calls it, nothing below
            // composes.
            ProfileRoute(
                userId = userId,
                repository = userProfileRepository,
                initialLoad = true,
                onCompleted = { profileReady = true }
            )
            return
        }

        // These three flags share the userId key, so they reset together when the user changes.
        var onboardingLoaded by remember(userId) { mutableStateOf(false) }
        var needsCalibration by remember(userId) { mutableStateOf(false) }
        var requestCalibrationUpdate by remember(userId) { mutableStateOf(false) }

        // Only composed after the profile gate passes. It restarts when userId changes and is
        // cancelled if a gate above takes over the screen.
        LaunchedEffect(userId, profileReady) {
            if (!profileReady) return@LaunchedEffect
            // Cleared first so that a restarted effect shows the loading screen instead of the
            // previous user's decision.
            onboardingLoaded = false
            // Any failure, for example a network error, gives a null status instead of an
            // exception.
            val status = runCatching { onboardingRepository.getStatus() }.getOrNull()
            // Calibration is forced only when nextStep equals "calibration" exactly. A null status
            // or any other step gives false, so a failed status fetch lets the user into the tabs.
            needsCalibration = status?.nextStep == "calibration"
            onboardingLoaded = true
        }

        // Shown until the effect finishes its first fetch for this user.
        if (!onboardingLoaded) {
            LoadingScreen()
            return
        }

        // Required calibration. allowClose = false hides the skip button, so it ends only through
        // the result screen's continue button.
        if (needsCalibration) {
            CalibrationScreen(
                repository = calibrationRepository,
                allowClose = false,
                onCompleted = { needsCalibration = false }
            )
            return
        }

        // Remembered without a key and only after the gates, so the Workout tab is selected each
        // time the scaffold first appears.
        var selectedTab by remember { mutableStateOf(AppTab.Workout) }

        // Set from the profile questionnaire. This replaces the whole scaffold, bottom bar
        // included, until the screen is skipped or finished.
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
                    // This fixed list sets the order of the bottom-bar items, which differs from
                    // the order of the branches below.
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
                // Only the selected tab's route is composed. Switching tabs disposes the previous
                // route and whatever it had remembered.
                AppTab.Workout -> WorkoutRoute(
                    userId = currentSession.userId,
                    repository = workoutRepository,
                    sessionStore = workoutSessionStore,
                    sessionSynchronizer = workoutSessionSynchronizer,
                    modifier = Modifier.padding(padding)
                )
                // onSessionUpdated keeps the store and the state in step. Sign-out reads the
                // refresh token before clearing the store, then setting session to null recomposes
                // straight into the auth screen.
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
                            // Local sign-out has already happened when this starts, so the user
                            // never waits on the server logout.
                            scope.launch {
                                // A failed logout is ignored; the local session stays cleared
                                // either way.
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
                // Tied to the current user id, like the Workout tab.
                AppTab.Progress -> ProgressRoute(
                    userId = currentSession.userId,
                    repository = progressRepository,
                    modifier = Modifier.padding(padding)
                )
                // Receives the same settings store and scheduler instances that onCreate
                // reschedules with.
                AppTab.Reminders -> ReminderSettingsRoute(
                    settingsStore = workoutReminderSettingsStore,
                    scheduler = workoutReminderScheduler,
                    modifier = Modifier.padding(padding)
                )
            }
        }
    }
}

/**
 * Fills the space it is given and centers one indeterminate spinner. Used while onboarding status
 * is fetched.
 */
@Composable
fun LoadingScreen(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Maps the three known level codes to display labels. Any other code is shown unchanged, so
 * "expert" stays "expert".
 */
private fun levelLabel(level: String): String {
    return when (level) {
        "beginner" -> "начальный"
        "intermediate" -> "средний"
        "advanced" -> "продвинутый"
        else -> level
    }
}

/**
 * Shows the entry form until saveResult returns, then a summary of the returned level and score.
 * onCompleted is never called by the save itself, only by the continue button, or by the skip
 * button when allowClose is true.
 */
@Composable
fun CalibrationScreen(
    repository: CalibrationRepository,
    allowClose: Boolean = false,
    onCompleted: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The four test fields start empty, which makes the user enter them. Exertion starts at "7".
    var squats by remember { mutableStateOf("") }
    var pushUps by remember { mutableStateOf("") }
    var plank by remember { mutableStateOf("") }
    var burpees by remember { mutableStateOf("") }
    var exertion by remember { mutableStateOf("7") }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Setting this to non-null switches the screen from the form to the summary.
    var result by remember { mutableStateOf<CalibrationResult?>(null) }
    // Tied to this screen's composition, so a save still running when the screen leaves
    // composition is cancelled.
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Калибровочная тренировка",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        // Shown only for an optional recalibration. It tells the user that progress and history
        // are kept.
        if (allowClose) {
            Text(
                text = "Повторная калибровка обновит текущий уровень для следующих тренировок. Прогресс и история тренировок не сбрасываются.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Local copy so the branch can smart-cast the delegated state.
        val currentResult = result
        if (currentResult == null) {
            Text(
                text = "Выполни короткие тесты в комфортном темпе и внеси результаты. По ним приложение выберет стартовый уровень нагрузки.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Each field keeps digits only: pasting "12a3" stores "123". Parsing therefore fails
            // only for an empty field or a number too large for Int, such as "99999999999".
            OutlinedTextField(
                value = squats,
                onValueChange = {
                    squats = it.filter(Char::isDigit)
                    error = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { RequiredFieldLabel("Приседания за 1 минуту") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            OutlinedTextField(
                value = pushUps,
                onValueChange = {
                    pushUps = it.filter(Char::isDigit)
                    error = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { RequiredFieldLabel("Отжимания за 1 минуту") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            OutlinedTextField(
                value = plank,
                onValueChange = {
                    plank = it.filter(Char::isDigit)
                    error = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { RequiredFieldLabel("Планка, секунды") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            OutlinedTextField(
                value = burpees,
                onValueChange = {
                    burpees = it.filter(Char::isDigit)
                    error = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { RequiredFieldLabel("Берпи за 1 минуту") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            // take(2) keeps at most two digits, so the parsed value lies in 0..99. No further
            // range check happens before saving.
            OutlinedTextField(
                value = exertion,
                onValueChange = {
                    exertion = it.filter(Char::isDigit).take(2)
                    error = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { RequiredFieldLabel("Оценка нагрузки 0-10") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            // Set by the parse check or a failed save, and cleared when any field is edited.
            error?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // All five values must parse before anything is sent. A single empty field blocks the
            // save and shows the error.
            Button(
                onClick = {
                    val parsedSquats = squats.toIntOrNull()
                    val parsedPushUps = pushUps.toIntOrNull()
                    val parsedPlank = plank.toIntOrNull()
                    val parsedBurpees = burpees.toIntOrNull()
                    val parsedExertion = exertion.toIntOrNull()
                    if (
                        parsedSquats == null ||
                        parsedPushUps == null ||
                        parsedPlank == null ||
                        parsedBurpees == null ||
                        parsedExertion == null
                    ) {
                        // Returns before isLoading is set, so the button stays enabled for another
                        // try.
                        error = "Заполни все результаты числами."
                        return@Button
                    }
                    isLoading = true
                    error = null
                    scope.launch {
                        // On success the returned result switches the view. Any throwable shows
                        // its message, or a fallback text when the message is null.
                        try {
                            result = repository.saveResult(
                                squats60Seconds = parsedSquats,
                                pushUpsMax = parsedPushUps,
                                plankSeconds = parsedPlank,
                                burpees60Seconds = parsedBurpees,
                                perceivedExertion = parsedExertion,
                            )
                        } catch (throwable: Throwable) {
                            error = throwable.message ?: "Не удалось сохранить калибровку."
                        } finally {
                            // Runs on success and failure alike, so the button becomes enabled
                            // again after every attempt.
                            isLoading = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
            ) {
                // The button is disabled while loading, so a second save cannot start.
                if (isLoading) {
                    CircularProgressIndicator()
                } else {
                    Text("Сохранить калибровку")
                }
            }
            // Leaves the screen without saving anything. `result` stays null. Only a calibration
            // that may be closed offers it.
            if (allowClose) {
                OutlinedButton(
                    onClick = onCompleted,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Пропустить")
                }
            }
        } else {
            // The level code passes through levelLabel, so unknown codes appear unchanged.
            Text(
                text = "Уровень рассчитан: ${levelLabel(currentResult.fitnessLevel)}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Счёт: ${currentResult.score}. Теперь следующие тренировки смогут стартовать ближе к твоему реальному уровню.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The only exit after a successful save, for both forced calibration and
            // recalibration.
            Button(
                onClick = onCompleted,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Продолжить")
            }
        }
    }
}

/**
 * One screen that toggles between login and registration. Login submits straight from the main
 * button; registration first opens the invite-code dialog, whose confirm button submits.
 * onAuthenticated is called only with a session the repository returned.
 */
@Composable
fun AuthScreen(
    authRepository: AuthRepository,
    modifier: Modifier = Modifier,
    onAuthenticated: (AuthSession) -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var inviteCode by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    // Chooses which repository call submitAuth makes and which fields and texts are shown.
    var isRegistering by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    // Opened only by the main button in registration mode. Dismissing it is blocked while a
    // request runs.
    var showInviteCodeDialog by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // The default argument reads inviteCode when called, which is the dialog's current text. Email
    // and invite code are trimmed, while password, username and city are sent as typed.
    fun submitAuth(inviteCodeForRegistration: String = inviteCode) {
        isLoading = true
        error = null
        scope.launch {
            runCatching {
                // Read when the coroutine runs, which is right after the click, so the request
                // matches the mode at that moment.
                if (isRegistering) {
                    authRepository.register(
                        email = email.trim(),
                        password = password,
                        inviteCode = inviteCodeForRegistration.trim(),
                        username = username,
                        city = city,
                    )
                } else {
                    authRepository.login(email.trim(), password)
                }
            }.onSuccess { session ->
                showInviteCodeDialog = false
                // The dialog is closed before the session is handed up, since the caller replaces
                // this screen with the app.
                onAuthenticated(session)
            }.onFailure { throwable ->
                error = throwable.message
                    ?: if (isRegistering) "Не удалось создать аккаунт." else "Не удалось выполнить вход."
            }
            // Reset after both outcomes so the buttons become enabled again after a failure.
            isLoading = false
        }
    }

    if (showInviteCodeDialog) {
        AlertDialog(
            onDismissRequest = {
                if (!isLoading) showInviteCodeDialog = false
            },
            title = { RequiredFieldLabel("Инвайт-код") },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The invite code is not checked on this side. An empty field is sent as an
                    // empty string after trimming.
                    Text("Введите invite-код для регистрации. Если это админский email из настроек сервера, поле можно оставить пустым.")
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = inviteCode,
                        onValueChange = {
                            inviteCode = it
                            error = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { RequiredFieldLabel("Инвайт-код") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = { submitAuth() },
                    enabled = !isLoading,
                ) {
                    Text("Зарегистрироваться")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showInviteCodeDialog = false },
                    enabled = !isLoading,
                ) {
                    Text("Отмена")
                }
            },
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = if (isRegistering) "Создать аккаунт" else "Войти",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = email,
            onValueChange = {
                email = it
                error = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = { RequiredFieldLabel("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
        // Sent without trimming, so spaces in the password are kept.
        OutlinedTextField(
            value = password,
            onValueChange = {
                password = it
                error = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = { RequiredFieldLabel("Пароль") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        // Username and city appear only in registration mode. Their labels have no asterisk, and
        // they may stay empty.
        if (isRegistering) {
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = username,
                onValueChange = {
                    username = it
                    error = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Логин") },
                singleLine = true,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = city,
                onValueChange = {
                    city = it
                    error = null
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Город") },
                singleLine = true,
            )
        }
        Spacer(Modifier.height(16.dp))
        // Cleared by any edit in a field or by switching mode.
        error?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
            )
            Spacer(Modifier.height(12.dp))
        }
        // Enables the button only for a well-formed email and a non-blank password. Username and
        // city do not affect it.
        val canSubmit = !isLoading && isValidEmail(email) && password.isNotBlank()
        Button(
            onClick = {
                if (isLoading) return@Button
                if (!isValidEmail(email)) {
                    // Repeats the check in canSubmit, so a click can never send a malformed email.
                    error = "Введите корректный email."
                    return@Button
                }
                if (isRegistering && username.isNotBlank() && username.trim().length < 3) {
                    // A blank username passes. Otherwise the trimmed length must be at least 3:
                    // "ab" is rejected, while " abc " and "" pass.
                    error = "Логин должен быть не короче 3 символов."
                    return@Button
                }
                if (isRegistering) {
                    // Registration is submitted from the invite code dialog.
                    showInviteCodeDialog = true
                } else {
                    // Login needs no extra step and submits right away.
                    submitAuth()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canSubmit,
        ) {
            if (isLoading) {
                CircularProgressIndicator()
            } else {
                Text(if (isRegistering) "Зарегистрироваться" else "Войти")
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            // Switching mode clears the registration-only fields and the error but keeps email and
            // password, so a user can switch without retyping them.
            TextButton(
                onClick = {
                    isRegistering = !isRegistering
                    inviteCode = ""
                    username = ""
                    city = ""
                    error = null
                },
            ) {
                Text(
                    if (isRegistering) {
                        "Уже есть аккаунт? Войти"
                    } else {
                        "Нет аккаунта? Зарегистрироваться"
                    },
                )
            }
        }
    }
}

private fun isValidEmail(value: String): Boolean {
    val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    return emailRegex.matches(value.trim())
}
/**
 * Only draws the text plus an asterisk in the theme's error color; it checks nothing. Callers do
 * their own checks.
 */
@Composable
fun RequiredFieldLabel(text: String) {
    Row {
        Text(text)
        Text(
            text = " *",
            color = MaterialTheme.colorScheme.error,
        )
    }
}
