/*
 * Error reply body; createRetrofit throws an IOException with its message when that message is not
 * blank.
 */
package app.bellatra.core.network

data class ErrorResponseDto(
    val message: String?,
)
