package app.bellatra.feature.workout

/**
 * Private to this file, so nothing outside it can construct one.
 */
private data class WorkoutPreparationItem(
    val name: String,
    val description: String,
    val recommendedSeconds: Int,
)
