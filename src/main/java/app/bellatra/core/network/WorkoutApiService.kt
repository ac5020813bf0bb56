/*
 * Retrofit calls for a workout's lifecycle: generating or fetching the current plan, starting a
 * session, recording sets and skipped exercises, completing the session and saving feedback. Every
 * session call names its session through the sessionId path segment, and the start, set and
 * completion calls each return the whole updated WorkoutSessionDto.
 */
package app.bellatra.core.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface WorkoutApiService {
    /**
     * A POST with no body. The Response wrapper returns a non-2xx status as a value instead of
     * throwing.
     */
    @POST("api/v1/me/workouts/generate")
    suspend fun generateWorkout(): Response<WorkoutPlanDto>

    @POST("api/v1/workout-sessions/")
    suspend fun startWorkoutSession(
        @Body request: StartWorkoutSessionRequestDto,
    ): WorkoutSessionDto

    /**
     * Retrofit URL-encodes both ids into the path. Without a Response wrapper, a non-2xx reply
     * raises HttpException.
     */
    @PATCH("api/v1/workout-sessions/{sessionId}/sets/{setId}")
    suspend fun recordSet(
        @Path("sessionId") sessionId: String,
        @Path("setId") setId: String,
        @Body request: RecordWorkoutSetRequestDto,
    ): WorkoutSessionDto

    @POST("api/v1/workout-sessions/{sessionId}/complete")
    suspend fun completeWorkoutSession(
        @Path("sessionId") sessionId: String,
        @Body request: CompleteWorkoutSessionRequestDto,
    ): WorkoutSessionDto

    @GET("api/v1/me/workouts/current")
    suspend fun getCurrentWorkout(): Response<WorkoutPlanDto>

    /**
     * No return type, so any response body is ignored and only a failing status surfaces, as an
     * exception.
     */
    @PUT("api/v1/workout-sessions/{sessionId}/feedback")
    suspend fun saveWorkoutFeedback(
        @Path("sessionId") sessionId: String,
        @Body request: SaveWorkoutFeedbackRequestDto,
    )

    @PUT("api/v1/workout-sessions/{sessionId}/skipped-exercises/{exerciseId}")
    suspend fun recordSkippedExercise(
        @Path("sessionId") sessionId: String,
        @Path("exerciseId") exerciseId: String,
        @Body request: RecordSkippedExerciseRequestDto,
    )
}
