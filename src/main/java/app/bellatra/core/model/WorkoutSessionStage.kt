/*
 * Workout session stages, whose ordinals follow declaration order from Ready to Completed.
 */
package app.bellatra.core.model

enum class WorkoutSessionStage {
    Ready,
    WarmUp,
    Exercise,
    Rest,
    CoolDown,
    Completed,
}
