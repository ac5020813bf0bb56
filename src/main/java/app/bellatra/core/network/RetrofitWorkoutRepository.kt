package app.bellatra.core.network

import app.bellatra.core.data.WorkoutRepository
import app.bellatra.core.model.WorkoutPlan

import com.google.gson.Gson

import retrofit2.Response

class RetrofitWorkoutRepository(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null
) : WorkoutRepository {
    private val api = createRetrofit(baseUrl, accessTokenProvider, accessTokenRefresher).create(WorkoutApiService::class.java)
    private val gson = Gson()

    override suspend fun getCurrentWorkout(userId: String): WorkoutPlan? {
        val response = api.getCurrentWorkout()
        // A 404 means there is no current workout, so it yields null instead of an error.
        if (response.code() == 404) return null
        if (!response.isSuccessful) error("Unable to load workout: HTTP ${response.code()}")
        // A successful response with no body throws rather than returning null.
        return requireNotNull(response.body()).toModel()
    }

    override suspend fun generateWorkout(userId: String): WorkoutPlan? {
        val response = api.generateWorkout()
        // The server's own error message is preferred over the bare status code.
        if (!response.isSuccessful) error(response.errorMessage() ?: "Unable to generate workout: HTTP ${response.code()}")
        return requireNotNull(response.body()).toModel()
    }

    // Reading the error body consumes it. This returns null when there is no body, it does not
    // parse, or its message is blank.
    private fun <T> Response<T>.errorMessage(): String? {
        val body = errorBody()?.string() ?: return null
        return runCatching { gson.fromJson(body, ErrorResponseDto::class.java)?.message }.getOrNull()
            ?.takeIf { it.isNotBlank() }
    }
}
