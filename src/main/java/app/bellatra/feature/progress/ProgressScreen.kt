/*
 * Shows a user's workout progress as a scrolling list. ProgressRoute gets the view model for this
 * user, reloads it when the tab is reopened, and collects its state. It then passes that state to
 * the stateless ProgressScreen. ProgressScreen always shows the heading. The spinner and the
 * error-with-retry item are checked separately, so both can appear at once. The stat cards and
 * history are added only once a progress value exists.
 */
package app.bellatra.feature.progress

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.bellatra.BellaTraDesign
import app.bellatra.core.data.ProgressRepository
import app.bellatra.core.model.WorkoutHistoryItem

@Composable
fun ProgressRoute(
    userId: String,
    repository: ProgressRepository,
    modifier: Modifier = Modifier,
) {
    // The key includes userId, so each user gets a separate view model in the same store. The
    // factory is used only when no view model exists yet for that key.
    val viewModel: ProgressViewModel = viewModel(
        key = "progress-$userId",
        factory = ProgressViewModel.Factory(userId, repository),
    )
    // The view model outlives the tab: a reopened tab reloads, so sessions recorded since are
    // counted, while a new view model is already loading.
    val reopened = remember(viewModel) { !viewModel.uiState.value.isLoading }
    // The effect is keyed on the view model, so it runs once per instance entering composition. It
    // reads the value remembered at first composition, not the current loading flag.
    LaunchedEffect(viewModel) { if (reopened) viewModel.refresh() }
    // Because uiState exposes value, it is a StateFlow. collectAsState starts from that current
    // value, so the first frame needs no emission.
    val state by viewModel.uiState.collectAsState()
    // Retry reuses the same refresh call as the reopen path.
    ProgressScreen(state = state, onRetry = viewModel::refresh, modifier = modifier)
}

@Composable
private fun ProgressScreen(
    state: ProgressUiState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(BellaTraDesign.ScreenPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                text = "Прогресс",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
        }
        // This is not an else branch, so a loading spinner and an earlier error message can be
        // shown together.
        if (state.isLoading) {
            item { CircularProgressIndicator() }
        }
        state.errorMessage?.let { message ->
            item {
                Text(text = message, color = MaterialTheme.colorScheme.error)
                Button(onClick = onRetry, shape = BellaTraDesign.ButtonShape, content = retryButtonLabel)
            }
        }
        // With no progress yet, the builder lambda returns here. No stat cards, spacer or history
        // are added, leaving only the heading, spinner or error.
        val progress = state.progress ?: return@LazyColumn
        item { StatCard("Завершено тренировок", progress.completedWorkoutCount.toString()) }
        item { StatCard("Минут тренировок", progress.totalWorkoutMinutes.toString()) }
        // The percent sign is appended to the number as given; for example, 85 shows as "85%".
        item { StatCard("Среднее выполнение", "${progress.averageCompletionPercent}%") }
        item { StatCard("Серия дней подряд", progress.currentStreakDays.toString()) }
        // These item lambdas are shared values from ProgressScreenItems.kt and have no keys.
        item(content = historySpacerItem)
        item(content = historyTitleItem)
        if (progress.history.isEmpty()) {
            item(content = emptyHistoryItem)
        } else {
            // Keys let rows keep their identity when the list changes. LazyColumn rejects
            // duplicate keys, so each sessionId in history must be unique.
            items(progress.history, key = { it.sessionId }) { HistoryCard(it) }
        }
    }
}

@Composable
private fun StatCard(label: String, value: String) {
    Card(modifier = Modifier.fillMaxWidth(), elevation = BellaTraDesign.CardElevation) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(text = value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun HistoryCard(item: WorkoutHistoryItem) {
    Card(modifier = Modifier.fillMaxWidth(), elevation = BellaTraDesign.CardElevation) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Only the first 10 characters are shown. For an ISO-8601 timestamp this is just the
            // date part, and a shorter string is shown whole.
            Text(text = item.completedAt.take(10), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // For example: 40 minutes, 9 of 12 sets, 75 percent.
            Text(text = "${item.durationMinutes} мин · подходов ${item.completedSetCount} из ${item.totalSetCount} · ${item.completionPercent}%")
        }
    }
}
