/*
 * Fixed set of six training goals, with ordinals in declaration order.
 */
package app.bellatra.core.model

enum class FitnessGoal {
    GeneralFitness,
    WeightLoss,
    MuscleGain,
    Strength,
    Endurance,
    Mobility,
}
