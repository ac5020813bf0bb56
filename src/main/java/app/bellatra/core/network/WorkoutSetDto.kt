package app.bellatra.core.network

/**
 * Holds one set with an id and nested target; order is stored unchecked.
 */
data class WorkoutSetDto(
    val id: String,
    val order: Int,
    val target: SetTargetDto,
)
