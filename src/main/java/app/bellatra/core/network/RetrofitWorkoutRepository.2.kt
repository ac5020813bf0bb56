package app.bellatra.core.network

import app.bellatra.core.model.RestRecommendation
import app.bellatra.core.model.SetTarget
import app.bellatra.core.model.WorkoutExercise
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSet

/**
 * A null generationNote is replaced with a fixed fallback text, so the model always has a note.
 */
private fun WorkoutPlanDto.toModel(): WorkoutPlan {
    return WorkoutPlan(
        id = id,
        schemaVersion = schemaVersion,
        title = title,
        estimatedDurationMinutes = estimatedDurationMinutes,
        generationNote = generationNote ?: "План составлен по вашему профилю.",
        exercises = exercises.map { it.toModel() },
    )
}

/**
 * Without media, the type and both URLs are null together.
 */
private fun WorkoutExerciseDto.toModel(): WorkoutExercise {
    return WorkoutExercise(
        id = id,
        exerciseId = exerciseId,
        order = order,
        name = name,
        description = description,
        mediaType = media?.type,
        mediaUrl = media?.url,
        thumbnailUrl = media?.thumbnailUrl,
        techniqueTips = techniqueTips,
        sets = sets.map { it.toModel() },
        restBetweenSets = restBetweenSets.toModel(),
        restAfterExercise = restAfterExercise.toModel(),
    )
}

private fun WorkoutSetDto.toModel(): WorkoutSet {
    return WorkoutSet(
        id = id,
        order = order,
        target = target.toModel(),
    )
}

/**
 * Throws IllegalArgumentException if the field matching kind is null and IllegalStateException for
 * any other kind, so one bad set fails the whole plan mapping.
 */
private fun SetTargetDto.toModel(): SetTarget {
    return when (kind) {
        "repetitions" -> SetTarget.Repetitions(
            requireNotNull(repetitions) { "Repetition target must contain repetitions." },
        )
        "duration" -> SetTarget.Duration(
            requireNotNull(durationSeconds) { "Duration target must contain durationSeconds." },
        )
        else -> error("Unsupported set target kind: $kind")
    }
}

private fun RestRecommendationDto.toModel(): RestRecommendation {
    return RestRecommendation(minimumSeconds, maximumSeconds)
}
