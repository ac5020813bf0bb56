/*
 * Recommended rest range, as a minimum and maximum in seconds.
 */
package app.bellatra.core.network

data class RestRecommendationDto(
    val minimumSeconds: Int,
    val maximumSeconds: Int,
)
