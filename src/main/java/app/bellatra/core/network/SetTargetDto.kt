/*
 * Pairs a target kind string with nullable repetitions and duration.
 */
package app.bellatra.core.network

data class SetTargetDto(
    val kind: String,
    val repetitions: Int?,
    val durationSeconds: Int?,
)
