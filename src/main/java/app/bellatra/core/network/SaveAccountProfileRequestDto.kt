package app.bellatra.core.network

/**
 * Every field may be null; visible only within this module.
 */
internal data class SaveAccountProfileRequestDto(
    val username: String?,
    val avatarUrl: String?,
    val city: String?,
)
