/*
 * A media item: type, URL, and an optional thumbnail URL.
 */
package app.bellatra.core.network

data class MediaResourceDto(
    val type: String,
    val url: String,
    val thumbnailUrl: String?,
)
