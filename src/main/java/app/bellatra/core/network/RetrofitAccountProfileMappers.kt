/*
 * Maps account DTOs to model objects and normalizes optional strings.
 */
package app.bellatra.core.network

import app.bellatra.core.model.AccountProfile
import app.bellatra.core.model.AuthSession

/**
 * Trims the string; null, empty or whitespace-only input becomes null, so " ab " gives "ab" and "
 * " gives null.
 */
internal fun String?.clean(): String? = this?.trim()?.takeIf { it.isNotBlank() }

/**
 * Arguments are positional, so their order must match the AccountProfile constructor.
 */
internal fun AccountProfileDto.toModel(): AccountProfile = AccountProfile(
    userId,
    email,
    role,
    username,
    avatarUrl,
    city,
    createdAt,
    updatedAt,
)

internal fun AccountAuthSessionDto.toModel(): AuthSession = AuthSession(
    userId,
    email,
    accessToken,
    expiresAt,
    refreshToken,
    refreshTokenExpiresAt,
)
