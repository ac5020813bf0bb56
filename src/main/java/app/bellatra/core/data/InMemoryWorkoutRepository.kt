/*
 * Supplies a fixed three-exercise WorkoutPlan with no storage or network, ignoring the user id.
 * Each call builds a new plan with the same ids, Russian text and targets, so both methods give
 * the same content. Exercises are ordered 1 to 3: squats with three repetition sets (12, 12, 10),
 * supported push-ups with two sets of 10, and a plank with two 30-second sets.
 */
package app.bellatra.core.data

import app.bellatra.core.model.RestRecommendation
import app.bellatra.core.model.SetTarget
import app.bellatra.core.model.WorkoutExercise
import app.bellatra.core.model.WorkoutPlan
import app.bellatra.core.model.WorkoutSet

class InMemoryWorkoutRepository : WorkoutRepository {
    /**
     * The return type narrows the interface's nullable WorkoutPlan? to non-null, so callers
     * holding this class directly never see a missing plan.
     */
    override suspend fun getCurrentWorkout(userId: String): WorkoutPlan {
        // Set targets mix types: squats and push-ups use SetTarget.Repetitions counts, the plank
        // uses SetTarget.Duration(30) for each set. Each exercise also gets two RestRecommendation
        // pairs, for example 60 and 90 then 90 and 120 for squats.
        return WorkoutPlan(
            id = "11111111-1111-1111-1111-111111111111",
            schemaVersion = "1.0",
            title = "Тренировка всего тела",
            estimatedDurationMinutes = 35,
            generationNote = "Демонстрационный план.",
            exercises = listOf(
                WorkoutExercise(
                    "21111111-1111-1111-1111-111111111111",
                    "31111111-1111-1111-1111-111111111111",
                    1,
                    "Приседания с собственным весом",
                    "Выполняйте движение в комфортной амплитуде.",
                    null,
                    null,
                    null,
                    listOf(
                        "Сохраняйте нейтральное положение спины",
                        "Направляйте колени по линии стоп",
                    ),
                    listOf(
                        WorkoutSet("41111111-1111-1111-1111-111111111111", 1, SetTarget.Repetitions(12)),
                        WorkoutSet("41111111-1111-1111-1111-111111111112", 2, SetTarget.Repetitions(12)),
                        WorkoutSet("41111111-1111-1111-1111-111111111113", 3, SetTarget.Repetitions(10)),
                    ),
                    RestRecommendation(60, 90),
                    RestRecommendation(90, 120),
                ),
                WorkoutExercise(
                    "21111111-1111-1111-1111-111111111121",
                    "31111111-1111-1111-1111-111111111121",
                    2,
                    "Отжимания от опоры",
                    "Выберите высоту опоры, на которой сохраняется правильная техника.",
                    null,
                    null,
                    null,
                    listOf("Держите корпус прямым", "Не разводите локти строго в стороны"),
                    listOf(
                        WorkoutSet("41111111-1111-1111-1111-111111111121", 1, SetTarget.Repetitions(10)),
                        WorkoutSet("41111111-1111-1111-1111-111111111122", 2, SetTarget.Repetitions(10)),
                    ),
                    RestRecommendation(60, 90),
                    RestRecommendation(75, 105),
                ),
                WorkoutExercise(
                    "21111111-1111-1111-1111-111111111131",
                    "31111111-1111-1111-1111-111111111131",
                    3,
                    "Планка",
                    "Удерживайте корпус прямым без боли в пояснице.",
                    null,
                    null,
                    null,
                    listOf("Не задерживайте дыхание", "Не допускайте провисания таза"),
                    listOf(
                        WorkoutSet("41111111-1111-1111-1111-111111111131", 1, SetTarget.Duration(30)),
                        WorkoutSet("41111111-1111-1111-1111-111111111132", 2, SetTarget.Duration(30)),
                    ),
                    RestRecommendation(45, 75),
                    RestRecommendation(60, 90),
                ),
            ),
        )
    }

    /**
     * Delegates to getCurrentWorkout, so generating yields the same fixed plan every time and the
     * user id still has no effect.
     */
    override suspend fun generateWorkout(userId: String): WorkoutPlan {
        return getCurrentWorkout(userId)
    }
}
