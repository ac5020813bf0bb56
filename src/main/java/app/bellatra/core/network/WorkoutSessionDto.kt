package app.bellatra.core.network

/**
 * Pairs a session id with a status kept as unchecked text.
 */
data class WorkoutSessionDto(
    val id: String,
    val status: String,
)
