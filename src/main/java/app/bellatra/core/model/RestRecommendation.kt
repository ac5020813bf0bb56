/*
 * Immutable rest window given by minimum and maximum seconds.
 */
package app.bellatra.core.model

data class RestRecommendation(
    val minimumSeconds: Int,
    val maximumSeconds: Int,
)
