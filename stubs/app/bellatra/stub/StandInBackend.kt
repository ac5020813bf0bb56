/*
 * Stand-in for the app's REST backend, which is not to be had here: accounts and tokens, the
 * account profile and avatar, the questionnaire profile, onboarding status, calibration, workout
 * plans and sessions, and progress, all kept in memory. Its plans come from the small exercise
 * list in StandInCatalogue.kt. Start it with main() below, or in-process from tests.
 */
package app.bellatra.stub

import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID

/** The stand-in's settings; main() reads them from system properties of the same names. */
data class StandInSettings(
    val inviteCodes: Set<String> = setOf("BELLA-START"),
    val adminEmail: String = "admin@bellatra.local",
    val accessTokenLifetimeSeconds: Long = 15 * 60,
    val refreshTokenLifetimeSeconds: Long = 30L * 24 * 60 * 60,
)

class StandInBackend(
    private val settings: StandInSettings = StandInSettings(),
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private class User(
        val id: String,
        val email: String,
        var passwordHash: String,
        val salt: String,
        val role: String,
        var username: String?,
        var avatarUrl: String?,
        var city: String?,
        val createdAt: String,
        var updatedAt: String?,
    )

    private class Token(val userId: String, val expiresAtMillis: Long, var revoked: Boolean = false)

    private class Session(
        val id: String,
        val userId: String,
        val plan: PlanDto,
        val startedAt: String,
        var status: String = "in_progress",
        var completedAt: String? = null,
        val sets: MutableMap<String, Map<String, Any?>> = linkedMapOf(),
        val skipped: MutableMap<String, Map<String, Any?>> = linkedMapOf(),
        var feedback: Map<String, Any?>? = null,
    )

    private data class CalibrationResultDto(
        val userId: String, val fitnessLevel: String, val score: Int, val squats60Seconds: Int, val pushUpsMax: Int,
        val plankSeconds: Int, val burpees60Seconds: Int, val perceivedExertion: Int, val completedAt: String,
    )

    private val users = mutableMapOf<String, User>()
    private val accessTokens = mutableMapOf<String, Token>()
    private val refreshTokens = mutableMapOf<String, Token>()
    private val profiles = mutableMapOf<String, Map<String, Any?>>()
    private val calibrations = mutableMapOf<String, CalibrationResultDto>()
    private val currentPlans = mutableMapOf<String, PlanDto>()
    private val plans = mutableMapOf<String, PlanDto>()
    private val sessions = mutableMapOf<String, Session>()
    private val avatars = mutableMapOf<String, Pair<String, ByteArray>>()
    private val server = StandInServer { request -> synchronized(this) { handle(request) } }

    fun start(port: Int = 0, host: String = "127.0.0.1"): StandInBackend = apply { server.start(host, port) }

    fun stop() = server.stop()

    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"

    /** What the backend recorded of one workout session, as it stores it. */
    fun recordedSession(sessionId: String): Map<String, Any?>? = synchronized(this) {
        sessions[sessionId]?.let {
            mapOf("status" to it.status, "completedAt" to it.completedAt, "sets" to it.sets.toMap(),
                "skipped" to it.skipped.toMap(), "feedback" to it.feedback)
        }
    }

    private fun now(): String = Instant.ofEpochMilli(clock()).toString()

    private fun handle(request: Request): Reply {
        val p = request.path
        if (p.size < 2 && p.firstOrNull() != "media") throw HttpError(404, "Не найдено.")
        return when {
            p.take(3) == listOf("api", "v1", "auth") -> auth(request, p.getOrNull(3))
            p == listOf("api", "v1", "exercises", "limitations") -> Reply(200, LIMITATIONS.map { (code, label) -> mapOf("code" to code, "label" to label) })
            p.take(3) == listOf("api", "v1", "me") -> me(request, user(request), p.drop(3))
            p.take(3) == listOf("api", "v1", "workout-sessions") -> workoutSessions(request, user(request), p.drop(3))
            p.size == 3 && p.take(2) == listOf("media", "avatars") ->
                avatars[p[2]]?.let { Reply(200, bytes = it.second, contentType = it.first) } ?: throw HttpError(404, "Не найдено.")
            else -> throw HttpError(404, "Не найдено.")
        }
    }

    private fun notFound(): Nothing = throw HttpError(404, "Не найдено.")

    private fun user(request: Request): User {
        val token = request.authorization?.removePrefix("Bearer ")?.trim()
        val stored = token?.let { accessTokens[it] }
        if (stored == null || stored.revoked || stored.expiresAtMillis <= clock()) throw HttpError(401, "Требуется вход.")
        return users.getValue(stored.userId)
    }

    // Accounts and tokens

    private fun auth(request: Request, action: String?): Reply {
        if (request.method != "POST") notFound()
        return when (action) {
            "register" -> {
                val email = request.requireString("email").trim().lowercase()
                val password = request.requireString("password")
                val inviteCode = request.string("inviteCode")?.trim().orEmpty()
                if (!EMAIL.matches(email)) throw HttpError(400, "Некорректный email.")
                if (password.length < 6) throw HttpError(400, "Пароль должен быть не короче 6 символов.")
                val isAdmin = email == settings.adminEmail.lowercase()
                if (!(isAdmin && inviteCode.isEmpty()) && inviteCode !in settings.inviteCodes) {
                    throw HttpError(403, "Неверный инвайт-код.")
                }
                if (users.values.any { it.email == email }) throw HttpError(409, "Аккаунт с таким email уже есть.")
                val username = request.string("username")?.trim()?.takeIf { it.isNotEmpty() }
                checkUsername(username)
                val salt = UUID.randomUUID().toString()
                val user = User(UUID.randomUUID().toString(), email, hash(password, salt), salt,
                    if (isAdmin) "admin" else "user", username, null, request.string("city")?.trim()?.takeIf { it.isNotEmpty() }, now(), null)
                users[user.id] = user
                Reply(201, issueSession(user))
            }
            "login" -> {
                val email = request.requireString("email").trim().lowercase()
                val user = users.values.firstOrNull { it.email == email }
                if (user == null || user.passwordHash != hash(request.requireString("password"), user.salt)) {
                    throw HttpError(401, "Неверный email или пароль.")
                }
                Reply(200, issueSession(user))
            }
            "refresh" -> {
                val stored = refreshTokens[request.requireString("refreshToken")]
                if (stored == null || stored.revoked || stored.expiresAtMillis <= clock()) {
                    throw HttpError(401, "Сессия истекла. Войдите снова.")
                }
                stored.revoked = true
                Reply(200, issueSession(users.getValue(stored.userId)))
            }
            "logout" -> {
                refreshTokens[request.requireString("refreshToken")]?.revoked = true
                Reply(204)
            }
            else -> notFound()
        }
    }

    private fun issueSession(user: User): Map<String, String> {
        val now = clock()
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        val accessExpires = now + settings.accessTokenLifetimeSeconds * 1000
        val refreshExpires = now + settings.refreshTokenLifetimeSeconds * 1000
        accessTokens[access] = Token(user.id, accessExpires)
        refreshTokens[refresh] = Token(user.id, refreshExpires)
        return mapOf(
            "userId" to user.id, "email" to user.email,
            "accessToken" to access, "expiresAt" to Instant.ofEpochMilli(accessExpires).toString(),
            "refreshToken" to refresh, "refreshTokenExpiresAt" to Instant.ofEpochMilli(refreshExpires).toString(),
        )
    }

    private fun hash(password: String, salt: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray()).joinToString("") { "%02x".format(it) }

    private fun checkUsername(username: String?) {
        if (username != null && username.length < 3) throw HttpError(400, "Логин должен быть не короче 3 символов.")
    }

    // Everything under api/v1/me

    private fun me(request: Request, user: User, p: List<String>): Reply = when (request.method to p) {
        "GET" to listOf("account") -> Reply(200, account(user))
        "PUT" to listOf("account") -> {
            val username = request.string("username")?.trim()?.takeIf { it.isNotEmpty() }
            checkUsername(username)
            user.username = username
            user.avatarUrl = request.string("avatarUrl")?.trim()?.takeIf { it.isNotEmpty() }
            user.city = request.string("city")?.trim()?.takeIf { it.isNotEmpty() }
            user.updatedAt = now()
            Reply(200, account(user))
        }
        "POST" to listOf("account", "avatar") -> {
            val (_, type, bytes) = multipartParts(request.contentType, request.body)["file"]
                ?: throw HttpError(400, "Нужна часть file.")
            if (bytes.isEmpty()) throw HttpError(400, "Файл пуст.")
            if (bytes.size > MAX_AVATAR_BYTES) throw HttpError(413, "Аватар должен быть не больше 5 MB.")
            val id = UUID.randomUUID().toString()
            avatars[id] = (type ?: "application/octet-stream") to bytes
            user.avatarUrl = "${baseUrl}media/avatars/$id"
            user.updatedAt = now()
            Reply(200, account(user))
        }
        "PUT" to listOf("password") -> {
            if (user.passwordHash != hash(request.requireString("currentPassword"), user.salt)) {
                throw HttpError(400, "Текущий пароль указан неверно.")
            }
            val newPassword = request.requireString("newPassword")
            if (newPassword != request.requireString("confirmPassword")) throw HttpError(400, "Пароли не совпадают.")
            if (newPassword.length < 6) throw HttpError(400, "Пароль должен быть не короче 6 символов.")
            user.passwordHash = hash(newPassword, user.salt)
            refreshTokens.values.filter { it.userId == user.id }.forEach { it.revoked = true }
            Reply(200, issueSession(user))
        }
        "GET" to listOf("profile") -> Reply(200, profiles[user.id] ?: notFound())
        "PUT" to listOf("profile") -> {
            profiles[user.id] = profileOf(user.id, request)
            Reply(200, profiles[user.id])
        }
        "GET" to listOf("onboarding") -> {
            val profileCompleted = user.id in profiles
            val calibrationCompleted = user.id in calibrations
            val step = when {
                !profileCompleted -> "profile"
                !calibrationCompleted -> "calibration"
                else -> "workout"
            }
            Reply(200, mapOf("userId" to user.id, "currentStage" to if (step == "workout") "ready" else step,
                "profileCompleted" to profileCompleted, "calibrationCompleted" to calibrationCompleted, "nextStep" to step))
        }
        "GET" to listOf("calibration") -> Reply(200, mapOf("version" to "1", "tests" to CALIBRATION_TESTS))
        "PUT" to listOf("calibration") -> {
            val values = listOf("squats60Seconds", "pushUpsMax", "plankSeconds", "burpees60Seconds", "perceivedExertion").map(request::int)
            if (values.any { it < 0 } || values[4] > 10) throw HttpError(400, "Результаты калибровки вне допустимых пределов.")
            val score = calibrationScore(values[0], values[1], values[2], values[3], values[4])
            val result = CalibrationResultDto(user.id, levelOf(score), score, values[0], values[1], values[2], values[3], values[4], now())
            calibrations[user.id] = result
            Reply(200, result)
        }
        "POST" to listOf("workouts", "generate") -> {
            val profile = profiles[user.id] ?: throw HttpError(409, "Сначала заполни анкету.")
            val plan = generatePlan(user.id, profile, calibrations[user.id]?.fitnessLevel ?: "beginner")
            plans[plan.id] = plan
            currentPlans[user.id] = plan
            Reply(201, plan)
        }
        "GET" to listOf("workouts", "current") -> Reply(200, currentPlans[user.id] ?: notFound())
        "GET" to listOf("progress") -> Reply(200, progress(user))
        else -> notFound()
    }

    private fun account(user: User) = mapOf(
        "userId" to user.id, "email" to user.email, "role" to user.role, "username" to user.username,
        "avatarUrl" to user.avatarUrl, "city" to user.city, "createdAt" to user.createdAt, "updatedAt" to user.updatedAt,
    )

    private fun profileOf(userId: String, request: Request): Map<String, Any?> {
        val json = request.json()
        val dateOfBirth = request.requireString("dateOfBirth")
        runCatching { LocalDate.parse(dateOfBirth) }.getOrNull() ?: throw HttpError(400, "Дата рождения должна быть в формате ГГГГ-ММ-ДД.")
        val goal = request.requireString("goal")
        val experience = request.requireString("experience")
        val sex = request.string("sex")
        if (goal !in GOALS || experience !in EXPERIENCES || (sex != null && sex !in SEXES)) throw HttpError(400, "Неизвестное значение анкеты.")
        val height = runCatching { json.get("heightCentimeters").asDouble }.getOrNull()
        val weight = runCatching { json.get("weightKilograms").asDouble }.getOrNull()
        if (height == null || weight == null || height !in 100.0..250.0 || weight !in 30.0..300.0) {
            throw HttpError(400, "Рост или вес вне допустимых пределов.")
        }
        fun codes(name: String) = runCatching { json.getAsJsonArray(name).map { it.asString } }.getOrNull().orEmpty()
        val limitations = codes("limitations")
        if (limitations.any { code -> LIMITATIONS.none { it.first == code } }) throw HttpError(400, "Неизвестное ограничение.")
        return mapOf(
            "userId" to userId, "dateOfBirth" to dateOfBirth, "sex" to sex,
            "heightCentimeters" to height, "weightKilograms" to weight, "goal" to goal, "experience" to experience,
            "trainingDaysPerWeek" to request.int("trainingDaysPerWeek").coerceIn(1, 7),
            "preferredWorkoutMinutes" to request.int("preferredWorkoutMinutes").coerceIn(10, 180),
            "availableEquipment" to codes("availableEquipment").ifEmpty { listOf("none") }, "limitations" to limitations,
        )
    }

    // Workout sessions

    private fun workoutSessions(request: Request, user: User, p: List<String>): Reply {
        if (request.method == "POST" && p.isEmpty()) {
            val sessionId = request.requireString("sessionId")
            val existing = sessions[sessionId]
            if (existing != null) {
                if (existing.userId != user.id) throw HttpError(409, "Сессия занята.")
                return Reply(200, sessionReply(existing))
            }
            val plan = plans[request.requireString("workoutPlanId")]?.takeIf { it.ownerId == user.id }
                ?: throw HttpError(404, "План тренировки не найден.")
            val session = Session(sessionId, user.id, plan, request.requireString("startedAt"))
            sessions[sessionId] = session
            return Reply(201, sessionReply(session))
        }
        val session = sessions[p.firstOrNull()]?.takeIf { it.userId == user.id } ?: notFound()
        when (request.method to p.drop(1).take(1)) {
            "PATCH" to listOf("sets") -> {
                val setId = p.getOrNull(2) ?: notFound()
                if (session.plan.exercises.none { exercise -> exercise.sets.any { it.id == setId } }) throw HttpError(404, "Подход не из этого плана.")
                val json = request.json()
                session.sets[setId] = mapOf(
                    "completedRepetitions" to json.get("completedRepetitions")?.takeUnless { it.isJsonNull }?.asInt,
                    "elapsedSeconds" to json.get("elapsedSeconds")?.takeUnless { it.isJsonNull }?.asInt,
                    "completedAt" to request.requireString("completedAt"),
                )
            }
            "PUT" to listOf("skipped-exercises") -> {
                val exerciseId = p.getOrNull(2) ?: notFound()
                if (session.plan.exercises.none { it.exerciseId == exerciseId }) throw HttpError(404, "Упражнение не из этого плана.")
                session.skipped[exerciseId] = mapOf("completedSetCount" to request.int("completedSetCount"), "skippedAt" to request.requireString("skippedAt"))
                return Reply(204)
            }
            "POST" to listOf("complete") -> {
                session.status = "completed"
                session.completedAt = request.requireString("completedAt")
            }
            "PUT" to listOf("feedback") -> {
                val exertion = request.int("perceivedExertion")
                if (exertion !in 1..10) throw HttpError(400, "Оценка нагрузки должна быть от 1 до 10.")
                session.feedback = mapOf(
                    "perceivedExertion" to exertion, "hadDiscomfort" to request.json().get("hadDiscomfort")?.asBoolean,
                    "desiredAdjustment" to request.requireString("desiredAdjustment"), "comment" to request.string("comment"),
                    "submittedAt" to request.requireString("submittedAt"),
                )
                return Reply(204)
            }
            else -> notFound()
        }
        return Reply(200, sessionReply(session))
    }

    private fun sessionReply(session: Session) = mapOf("id" to session.id, "status" to session.status)

    private fun progress(user: User): Map<String, Any> {
        val completed = sessions.values.filter { it.userId == user.id && it.status == "completed" }
            .sortedByDescending { Instant.parse(it.completedAt) }
        val history = completed.map { session ->
            val total = session.plan.exercises.sumOf { it.sets.size }
            val minutes = ((Instant.parse(session.completedAt).toEpochMilli() - Instant.parse(session.startedAt).toEpochMilli()) / 60_000).toInt()
            mapOf(
                "sessionId" to session.id, "workoutPlanId" to session.plan.id, "title" to session.plan.title,
                "startedAt" to session.startedAt, "completedAt" to session.completedAt!!, "durationMinutes" to minutes.coerceAtLeast(1),
                "completedSetCount" to session.sets.size, "totalSetCount" to total,
                "completionPercent" to if (total == 0) 0 else session.sets.size * 100 / total,
            )
        }
        val days = completed.map { Instant.parse(it.completedAt).atZone(ZoneOffset.UTC).toLocalDate() }.toSet()
        var day = Instant.ofEpochMilli(clock()).atZone(ZoneOffset.UTC).toLocalDate()
        if (day !in days) day = day.minusDays(1)
        var streak = 0
        while (day in days) {
            streak++
            day = day.minusDays(1)
        }
        return mapOf(
            "completedWorkoutCount" to completed.size,
            "totalWorkoutMinutes" to history.sumOf { it["durationMinutes"] as Int },
            "averageCompletionPercent" to if (history.isEmpty()) 0 else history.sumOf { it["completionPercent"] as Int } / history.size,
            "currentStreakDays" to streak,
            "history" to history,
        )
    }

    private companion object {
        val EMAIL = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
        const val MAX_AVATAR_BYTES = 5 * 1024 * 1024
    }
}

/** Starts the stand-in on -Dport (8086) until the process is stopped. */
fun main() {
    val defaults = StandInSettings()
    val settings = StandInSettings(
        inviteCodes = System.getProperty("inviteCodes")?.split(',')?.map(String::trim)?.toSet() ?: defaults.inviteCodes,
        adminEmail = System.getProperty("adminEmail") ?: defaults.adminEmail,
        accessTokenLifetimeSeconds = System.getProperty("accessTokenLifetimeSeconds")?.toLong() ?: defaults.accessTokenLifetimeSeconds,
        refreshTokenLifetimeSeconds = System.getProperty("refreshTokenLifetimeSeconds")?.toLong() ?: defaults.refreshTokenLifetimeSeconds,
    )
    val backend = StandInBackend(settings).start(System.getProperty("port")?.toInt() ?: 8086)
    println("Stand-in backend at ${backend.baseUrl} (invite codes ${settings.inviteCodes}, admin ${settings.adminEmail})")
    Thread.currentThread().join()
}
