/*
 * Loads and generates workout plans through WorkoutApiService and maps the returned DTO tree
 * (plan, exercises, sets, targets, rest ranges) into domain models. Failed HTTP calls surface as
 * IllegalStateException. generateWorkout prefers the server's message, which it parses from the
 * error body with Gson. The userId arguments are not sent to the API.
 */
package app.bellatra.core.network

import app.bellatra.core.data.WorkoutRepository
import app.bellatra.core.model.WorkoutPlan
import com.google.gson.Gson
import retrofit2.Response
import app.bellatra.core.model.RestRecommendation
import app.bellatra.core.model.SetTarget
import app.bellatra.core.model.WorkoutExercise
import app.bellatra.core.model.WorkoutSet

class RetrofitWorkoutRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null
) : WorkoutRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher).create(WorkoutApiService::class.java)
    // Used only to parse error bodies in errorMessage.
    private val gson = Gson()

    override suspend fun getCurrentWorkout(userId: String): WorkoutPlan? {
        val response = api.getCurrentWorkout()
        // A 404 means there is no current workout; any other non-success code throws with that
        // code in the message.
        if (response.code() == 404) return null
        if (!response.isSuccessful) error("Unable to load workout: HTTP ${response.code()}")
        // A successful response with an empty body throws IllegalArgumentException here.
        return requireNotNull(response.body()).toModel()
    }

    override suspend fun generateWorkout(userId: String): WorkoutPlan {
        val response = api.generateWorkout()
        // Unlike getCurrentWorkout, a 404 is not treated specially; it throws like any other
        // failure.
        if (!response.isSuccessful) error(response.errorMessage() ?: "Unable to generate workout: HTTP ${response.code()}")
        return requireNotNull(response.body()).toModel()
    }

    // Reads the error body as a string and parses it as ErrorResponseDto. Returns null when there
    // is no error body, the JSON does not parse, or the message is blank (for example only
    // spaces), so the caller falls back to the HTTP-code text.
    private fun <T> Response<T>.errorMessage(): String? {
        val body = errorBody()?.string() ?: return null
        return runCatching { gson.fromJson(body, ErrorResponseDto::class.java)?.message }.getOrNull()
            ?.takeIf { it.isNotBlank() }
    }
}

/**
 * A missing generationNote is replaced by a fixed default note.
 */
private fun WorkoutPlanDto.toModel(): WorkoutPlan {
    return WorkoutPlan(
        id = id,
        schemaVersion = schemaVersion,
        title = title,
        estimatedDurationMinutes = estimatedDurationMinutes,
        generationNote = generationNote ?: "План составлен по вашему профилю.",
        exercises = exercises.map { it.toModel() },
    )
}

/**
 * When media is null, mediaType, mediaUrl and thumbnailUrl are all null.
 */
private fun WorkoutExerciseDto.toModel(): WorkoutExercise {
    return WorkoutExercise(
        id = id,
        exerciseId = exerciseId,
        order = order,
        name = name,
        description = description,
        mediaType = media?.type,
        mediaUrl = media?.url,
        thumbnailUrl = media?.thumbnailUrl,
        techniqueTips = techniqueTips,
        sets = sets.map { it.toModel() },
        restBetweenSets = restBetweenSets.toModel(),
        restAfterExercise = restAfterExercise.toModel(),
    )
}

private fun WorkoutSetDto.toModel(): WorkoutSet {
    return WorkoutSet(
        id = id,
        order = order,
        target = target.toModel(),
    )
}

/**
 * kind must be exactly "repetitions" or "duration", compared case-sensitively. The matching value
 * must be non-null, or requireNotNull throws IllegalArgumentException. Any other kind throws
 * IllegalStateException.
 */
private fun SetTargetDto.toModel(): SetTarget {
    return when (kind) {
        "repetitions" -> SetTarget.Repetitions(
            requireNotNull(repetitions) { "Repetition target must contain repetitions." },
        )
        "duration" -> SetTarget.Duration(
            requireNotNull(durationSeconds) { "Duration target must contain durationSeconds." },
        )
        else -> error("Unsupported set target kind: $kind")
    }
}

/**
 * Passes minimum then maximum as received, with no check that minimum is not above maximum.
 */
private fun RestRecommendationDto.toModel(): RestRecommendation {
    return RestRecommendation(minimumSeconds, maximumSeconds)
}
