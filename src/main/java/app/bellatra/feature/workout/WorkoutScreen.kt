/*
 * Shows the workout screen for one user and walks them through a session, stage by stage.
 * WorkoutRoute gets a per-user view model and collects its state. While loading it shows only
 * LoadingScreen. Without a workout it offers generation. Otherwise it picks a layout from
 * state.stage: Ready, WarmUp, Exercise, Rest, CoolDown or Completed. Every button calls a
 * view-model method, and the screen keeps no session state of its own. The only local state is in
 * FeedbackForm's fields. Small helpers give titles, hints, errors and buttons a shared style, and
 * formatSeconds turns counters into m:ss.
 */
package app.bellatra.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.bellatra.BellaTraDesign
import app.bellatra.LoadingScreen
import app.bellatra.core.data.WorkoutRepository
import app.bellatra.core.data.WorkoutSessionStore
import app.bellatra.core.data.WorkoutSessionSynchronizer
import app.bellatra.core.model.SetTarget
import app.bellatra.core.model.WorkoutSessionStage

/**
 * Private to this file, so nothing outside it can construct one.
 */
private data class WorkoutPreparationItem(
    val name: String,
    val description: String,
    val recommendedSeconds: Int,
)

@Composable
fun WorkoutRoute(
    userId: String,
    repository: WorkoutRepository,
    sessionStore: WorkoutSessionStore,
    sessionSynchronizer: WorkoutSessionSynchronizer,
    modifier: Modifier = Modifier,
) {
    /**
     * The key includes userId, so switching users gives a separate view model. The factory runs
     * only when none exists yet for that key.
     */
    val viewModel: WorkoutViewModel = viewModel(
        key = "workout-$userId",
        factory = WorkoutViewModel.Factory(userId, repository, sessionStore, sessionSynchronizer),
    )
    val state by viewModel.uiState.collectAsState()
    /**
     * Returning early skips the scrolling column entirely, so nothing else is drawn while loading.
     */
    if (state.isLoading) {
        LoadingScreen(modifier)
        return
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(BellaTraDesign.ScreenPadding),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        val workout = state.workout
        // With no workout, the column shows a prompt to generate one. It also shows the load error
        // with a retry when state.errorMessage is set. return@Column then ends the column content
        // so no stage layout is reached.
        if (workout == null) {
            Title("Тренировка")
            state.errorMessage?.let {
                ErrorText(it)
                QuietButton("Повторить", onClick = viewModel::retryLoading)
            }
            Hint("Тренировки пока нет. Приложение составит её по твоей анкете и калибровке.")
            // While a generation runs, the button is disabled and shows a spinner instead of its
            // label, so it cannot start a second one.
            PrimaryButton("Составить тренировку", enabled = !state.isGenerating, isBusy = state.isGenerating, onClick = viewModel::generateWorkout)
            return@Column
        }
        when (state.stage) {
            WorkoutSessionStage.Ready -> {
                Title(workout.title)
                // hasJustGenerated only adds a notice. The exercise list below is drawn either
                // way.
                if (state.hasJustGenerated) Hint("Новая тренировка готова.")
                Hint("Около ${workout.estimatedDurationMinutes} мин. ${workout.generationNote}")
                workout.exercises.forEach { exercise ->
                    Card(modifier = Modifier.fillMaxWidth(), elevation = BellaTraDesign.CardElevation) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(text = exercise.name, style = MaterialTheme.typography.titleMedium)
                            // Set targets are joined with " · ", for example "12 повт. · 30 сек",
                            // using the label extension below.
                            Text(text = exercise.sets.joinToString(" · ") { it.target.label() }, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
                state.errorMessage?.let { ErrorText(it) }
                PrimaryButton("Начать тренировку", onClick = viewModel::startWorkout)
                // Only regeneration is disabled during generation; starting the current workout
                // stays available.
                QuietButton("Составить новую тренировку", enabled = !state.isGenerating, onClick = viewModel::generateWorkout)
            }
            WorkoutSessionStage.WarmUp -> {
                Title("Разминка")
                // The warm-up timer comes from elapsedStageSeconds in state. The recommended
                // seconds on the cards are only displayed, not timed here.
                Hint("Время: ${formatSeconds(state.elapsedStageSeconds)}")
                WarmUpItems.forEach { PreparationCard(it) }
                PrimaryButton("Разминка выполнена", onClick = viewModel::completeWarmUp)
            }
            WorkoutSessionStage.Exercise -> {
                // If no current exercise exists in this stage, the column content stops here and
                // the screen shows nothing below it.
                val exercise = state.currentExercise ?: return@Column
                // The index is zero-based in state and shown one-based: index 0 with 5 exercises
                // reads "Упражнение 1 из 5".
                Hint("Упражнение ${state.currentExerciseIndex + 1} из ${workout.exercises.size} · подходов ${state.completedSetCount} из ${state.totalSetCount}")
                Title(exercise.name)
                exercise.description?.let { Hint(it) }
                exercise.techniqueTips.forEach { Text("• $it") }
                // The next set is the first in list order whose id is not yet completed. When
                // every set is done it is null.
                val nextSet = exercise.sets.firstOrNull { it.id !in state.completedSetIds }
                exercise.sets.forEach { set ->
                    val done = set.id in state.completedSetIds
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "Подход ${set.order}: ${set.target.label()}" + if (done) " ✓" else "",
                            modifier = Modifier.weight(1f),
                        )
                        // Only the next set's row gets a "Готово" button, so sets are completed
                        // strictly in list order. Once all are done, no button remains and the
                        // user moves on through the view model.
                        if (set == nextSet) {
                            Button(onClick = { viewModel.completeSet(set.id) }, shape = BellaTraDesign.ButtonShape) {
                                Text("Готово")
                            }
                        }
                    }
                }
                QuietButton("Пропустить упражнение", onClick = viewModel::skipCurrentExercise)
            }
            WorkoutSessionStage.Rest -> {
                val rest = state.rest
                Title("Отдых")
                if (rest != null) {
                    // The recommended range and the elapsed time sit in one hint, for example
                    // "Рекомендуем 60–90 сек. Прошло: 1:05".
                    Hint("Рекомендуем ${rest.recommendation.minimumSeconds}–${rest.recommendation.maximumSeconds} сек. Прошло: ${formatSeconds(state.elapsedStageSeconds)}")
                    // The next exercise is previewed only for a rest after an exercise. getOrNull
                    // returns null past the end, so after the last of 3 exercises (index 2)
                    // nothing is shown.
                    val next = if (rest.isAfterExercise) workout.exercises.getOrNull(state.currentExerciseIndex + 1) else null
                    next?.let { Hint("Дальше: ${it.name}") }
                }
                // "Продолжить" is shown even when rest is null, so the user can always leave this
                // stage.
                PrimaryButton("Продолжить", onClick = viewModel::continueAfterRest)
            }
            WorkoutSessionStage.CoolDown -> {
                Title("Заминка")
                Hint("Время: ${formatSeconds(state.elapsedStageSeconds)}")
                CoolDownItems.forEach { PreparationCard(it) }
                PrimaryButton("Завершить тренировку", onClick = viewModel::completeCoolDown)
            }
            WorkoutSessionStage.Completed -> {
                Title("Тренировка завершена")
                // This uses the whole-workout counter, not the stage counter used by the other
                // stages.
                Hint("Время: ${formatSeconds(state.elapsedWorkoutSeconds)} · подходов ${state.completedSetCount} из ${state.totalSetCount}")
                // The form is replaced by the thank-you hint as soon as state holds feedback.
                if (state.feedback == null) {
                    FeedbackForm(onSubmit = viewModel::submitFeedback)
                } else {
                    Hint("Спасибо за отзыв!")
                }
                QuietButton("Начать заново", onClick = viewModel::restartWorkout)
            }
        }
    }
}

/**
 * Keeps the form's answers in remembered local state, with defaults of exertion 6, no discomfort,
 * "same" and an empty comment. They are handed to onSubmit in the order exertion, discomfort,
 * adjustment, comment. The values are lost if the form leaves composition before submitting.
 */
@Composable
private fun FeedbackForm(onSubmit: (Int, Boolean, String, String) -> Unit) {
    var exertion by remember { mutableIntStateOf(6) }
    var hadDiscomfort by remember { mutableStateOf(false) }
    var adjustment by remember { mutableStateOf("same") }
    var comment by remember { mutableStateOf("") }
    Text(text = "Как прошла тренировка?", style = MaterialTheme.typography.titleMedium)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = "Нагрузка: $exertion из 10", modifier = Modifier.weight(1f))
        // Exertion is clamped to 1..10: pressing minus at 1 keeps 1, and pressing plus at 10 keeps
        // 10.
        OutlinedButton(onClick = { exertion = (exertion - 1).coerceAtLeast(1) }) { Text("−") }
        OutlinedButton(onClick = { exertion = (exertion + 1).coerceAtMost(10) }) { Text("+") }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = "Был дискомфорт", modifier = Modifier.weight(1f))
        Switch(checked = hadDiscomfort, onCheckedChange = { hadDiscomfort = it })
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The code is what onSubmit receives and the label is what is shown. The selected option
        // is drawn as a filled Button and the others as outlined. weight(1f) gives the three equal
        // widths.
        listOf("easier" to "Легче", "same" to "Так же", "harder" to "Сложнее").forEach { (code, label) ->
            if (code == adjustment) {
                Button(onClick = { adjustment = code }, modifier = Modifier.weight(1f)) { Text(label) }
            } else {
                OutlinedButton(onClick = { adjustment = code }, modifier = Modifier.weight(1f)) { Text(label) }
            }
        }
    }
    OutlinedTextField(
        value = comment,
        onValueChange = { comment = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Комментарий") },
    )
    // Each tap calls onSubmit with the current values.
    PrimaryButton("Отправить отзыв", onClick = { onSubmit(exertion, hadDiscomfort, adjustment, comment) })
}

@Composable
private fun PreparationCard(item: WorkoutPreparationItem) {
    Card(modifier = Modifier.fillMaxWidth(), elevation = BellaTraDesign.CardElevation) {
        Column(modifier = Modifier.padding(16.dp)) {
            // The recommended duration is shown next to the name, for example "Ходьба на месте ·
            // 60 сек".
            Text(text = "${item.name} · ${item.recommendedSeconds} сек", style = MaterialTheme.typography.titleMedium)
            Text(text = item.description, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun Title(text: String) {
    Text(text = text, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
}

@Composable
private fun Hint(text: String) {
    Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun ErrorText(text: String) {
    Text(text = text, color = MaterialTheme.colorScheme.error)
}

@Composable
private fun PrimaryButton(text: String, enabled: Boolean = true, isBusy: Boolean = false, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        shape = BellaTraDesign.ButtonShape,
        colors = BellaTraDesign.PrimaryButtonColors,
    ) {
        if (isBusy) CircularProgressIndicator() else Text(text)
    }
}

@Composable
private fun QuietButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        shape = BellaTraDesign.ButtonShape,
        colors = BellaTraDesign.QuietButtonColors,
    ) {
        Text(text)
    }
}

/**
 * As an expression, this when must cover every SetTarget case, so a new kind of target needs a
 * branch here before this compiles.
 */
private fun SetTarget.label(): String = when (this) {
    is SetTarget.Repetitions -> "$count повт."
    is SetTarget.Duration -> "$seconds сек"
}

/**
 * Minutes are not wrapped into hours: 125 gives "2:05" and 3725 gives "62:05".
 */
private fun formatSeconds(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * These fixed lists fill the warm-up and cool-down stages. They are the same for every workout.
 */
private val WarmUpItems = listOf(
    WorkoutPreparationItem("Ходьба на месте", "Спокойный темп, свободное дыхание.", 60),
    WorkoutPreparationItem("Вращения в суставах", "Шея, плечи, таз, колени и голеностопы.", 90),
    WorkoutPreparationItem("Лёгкие приседания", "Неглубоко, без задержек внизу.", 45),
)

private val CoolDownItems = listOf(
    WorkoutPreparationItem("Спокойная ходьба", "Дай пульсу снизиться.", 60),
    WorkoutPreparationItem("Растяжка ног", "Бёдра и икры, без рывков.", 90),
    WorkoutPreparationItem("Растяжка спины и плеч", "Плавно, на выдохе.", 60),
)
