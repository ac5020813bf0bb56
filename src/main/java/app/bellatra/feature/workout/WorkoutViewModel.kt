package app.bellatra.feature.workout

import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSessionStage

/**
 * Gives -1 for a null plan, the same as lastIndex of an empty list.
 */
private fun WorkoutPlan?.orEmptyExercisesLastIndex(): Int = this?.exercises?.lastIndex ?: -1

/**
 * Only these four stages count as active.
 */
private fun WorkoutSessionStage.isActiveWorkoutStage(): Boolean = when (this) {
    WorkoutSessionStage.WarmUp,
    WorkoutSessionStage.Exercise,
    WorkoutSessionStage.Rest,
    WorkoutSessionStage.CoolDown,
    -> true
    else -> false
}
