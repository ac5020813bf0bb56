/*
 * Stand-in backend's own data and rules (see StandInBackend.kt): limitation options, calibration
 * tests and scoring, and a small exercise list that plans are generated from.
 */
package app.bellatra.stub

import java.util.UUID

data class TargetDto(val kind: String, val repetitions: Int?, val durationSeconds: Int?)
data class SetDto(val id: String, val order: Int, val target: TargetDto)
data class RestDto(val minimumSeconds: Int, val maximumSeconds: Int)
data class ExerciseDto(
    val id: String, val exerciseId: String, val order: Int, val name: String, val description: String?,
    val media: Any?, val techniqueTips: List<String>, val sets: List<SetDto>,
    val restBetweenSets: RestDto, val restAfterExercise: RestDto,
)
data class PlanDto(
    @Transient val ownerId: String, val schemaVersion: String, val id: String, val title: String,
    val estimatedDurationMinutes: Int, val generationNote: String?, val exercises: List<ExerciseDto>,
)

val LIMITATIONS = listOf(
    "knees" to "Колени",
    "lower_back" to "Поясница",
    "shoulders" to "Плечи",
    "wrists" to "Запястья",
)
val GOALS = setOf("generalFitness", "weightLoss", "muscleGain", "strength", "endurance", "mobility")
val EXPERIENCES = setOf("beginner", "intermediate", "advanced")
val SEXES = setOf("female", "male")

val CALIBRATION_TESTS = listOf(
    mapOf("code" to "squats_60s", "title" to "Приседания", "description" to "Сколько приседаний за 60 секунд.", "metricKind" to "repetitions", "durationSeconds" to 60),
    mapOf("code" to "push_ups_max", "title" to "Отжимания", "description" to "Сколько отжиманий подряд без отдыха.", "metricKind" to "repetitions", "durationSeconds" to null),
    mapOf("code" to "plank_hold", "title" to "Планка", "description" to "Сколько секунд держится планка.", "metricKind" to "seconds", "durationSeconds" to null),
    mapOf("code" to "burpees_60s", "title" to "Берпи", "description" to "Сколько берпи за 60 секунд.", "metricKind" to "repetitions", "durationSeconds" to 60),
    mapOf("code" to "perceived_exertion", "title" to "Нагрузка", "description" to "Насколько тяжело было, от 0 до 10.", "metricKind" to "scale", "durationSeconds" to null),
)

/** Counts weighted by how hard each test is; a hard-felt effort (exertion above 5) lowers the score. */
fun calibrationScore(squats: Int, pushUps: Int, plankSeconds: Int, burpees: Int, exertion: Int): Int =
    (squats + pushUps * 2 + plankSeconds / 3 + burpees * 3 - (exertion - 5).coerceAtLeast(0) * 5).coerceAtLeast(0)

fun levelOf(score: Int): String = when {
    score < 60 -> "beginner"
    score < 130 -> "intermediate"
    else -> "advanced"
}

private class CatalogueExercise(
    val id: String, val name: String, val description: String, val equipment: String,
    val kind: String, val amount: Int, val avoidWith: Set<String>, val tips: List<String>,
)

private val CATALOGUE = listOf(
    CatalogueExercise("ex-squat", "Приседания", "Присед с собственным весом.", "none", "repetitions", 12, setOf("knees"), listOf("Колени по линии стоп", "Спина нейтральна")),
    CatalogueExercise("ex-glute-bridge", "Ягодичный мост", "Подъём таза лёжа на спине.", "none", "repetitions", 14, emptySet(), listOf("Не прогибайся в пояснице")),
    CatalogueExercise("ex-push-up", "Отжимания от опоры", "Отжимания с выбранной высотой опоры.", "none", "repetitions", 10, setOf("wrists", "shoulders"), listOf("Корпус прямой", "Локти под 45°")),
    CatalogueExercise("ex-plank", "Планка", "Удержание корпуса на предплечьях.", "none", "duration", 30, setOf("lower_back"), listOf("Не задерживай дыхание")),
    CatalogueExercise("ex-dead-bug", "Мёртвый жук", "Попеременное вытягивание рук и ног лёжа.", "none", "repetitions", 12, emptySet(), listOf("Поясница прижата к полу")),
    CatalogueExercise("ex-dumbbell-row", "Тяга гантели в наклоне", "Тяга к поясу с опорой рукой.", "dumbbells", "repetitions", 10, setOf("lower_back"), listOf("Лопатка к позвоночнику")),
    CatalogueExercise("ex-band-pull-apart", "Разведение резинки", "Разведение рук с резинкой перед грудью.", "resistance_band", "repetitions", 15, emptySet(), listOf("Плечи опущены")),
    CatalogueExercise("ex-hang", "Вис на турнике", "Свободный вис на прямых руках.", "pull_up_bar", "duration", 20, setOf("shoulders", "wrists"), listOf("Плечи активны")),
    CatalogueExercise("ex-march", "Марш на месте", "Высокий подъём коленей в своём темпе.", "none", "duration", 40, emptySet(), listOf("Дыши ровно")),
)

private val LEVEL_LABELS = mapOf("beginner" to "начальный", "intermediate" to "средний", "advanced" to "продвинутый")
private val GOAL_TITLES = mapOf(
    "generalFitness" to "Тренировка всего тела", "weightLoss" to "Жиросжигающая тренировка",
    "muscleGain" to "Тренировка на мышцы", "strength" to "Силовая тренировка",
    "endurance" to "Тренировка на выносливость", "mobility" to "Тренировка подвижности",
)

/**
 * Exercises the user's equipment allows and none of their limitations rules out, one per ten
 * minutes (three to six); the calibration level sets the number of sets, the load and the rest.
 */
fun generatePlan(ownerId: String, profile: Map<String, Any?>, level: String): PlanDto {
    @Suppress("UNCHECKED_CAST")
    val equipment = profile["availableEquipment"] as List<String>
    @Suppress("UNCHECKED_CAST")
    val limitations = profile["limitations"] as List<String>
    val minutes = profile["preferredWorkoutMinutes"] as Int
    val goal = profile["goal"] as String
    val (setCount, load, rest) = when (level) {
        "advanced" -> Triple(4, 1.6, RestDto(45, 75))
        "intermediate" -> Triple(3, 1.3, RestDto(60, 90))
        else -> Triple(2, 1.0, RestDto(60, 120))
    }
    val chosen = CATALOGUE
        .filter { it.equipment == "none" || it.equipment in equipment }
        .filter { exercise -> limitations.none { it in exercise.avoidWith } }
        .sortedBy { if (it.equipment == "none") 1 else 0 }
        .take((minutes / 10).coerceIn(3, 6))
    val exercises = chosen.mapIndexed { index, exercise ->
        val amount = (exercise.amount * load * if (goal == "endurance") 1.2 else 1.0).toInt()
        ExerciseDto(
            id = UUID.randomUUID().toString(), exerciseId = exercise.id, order = index + 1, name = exercise.name,
            description = exercise.description, media = null, techniqueTips = exercise.tips,
            sets = (1..setCount).map { order ->
                SetDto(UUID.randomUUID().toString(), order, TargetDto(
                    exercise.kind, amount.takeIf { exercise.kind == "repetitions" }, amount.takeIf { exercise.kind == "duration" }))
            },
            restBetweenSets = rest, restAfterExercise = RestDto(rest.minimumSeconds + 30, rest.maximumSeconds + 30),
        )
    }
    return PlanDto(
        ownerId, "1.0", UUID.randomUUID().toString(), GOAL_TITLES[goal] ?: "Тренировка", minutes,
        "Уровень: ${LEVEL_LABELS[level] ?: level}. Упражнения подобраны под твой инвентарь и ограничения.", exercises,
    )
}
