/*
 * Three experience tiers, declared from Beginner to Advanced, so ordinals rise in that order.
 */
package app.bellatra.core.model

enum class TrainingExperience {
    Beginner,
    Intermediate,
    Advanced,
}
