/*
 * Pairs a set's identifier with its position and its SetTarget.
 */
package app.bellatra.core.model

data class WorkoutSet(
    val id: String,
    val order: Int,
    val target: SetTarget,
)
