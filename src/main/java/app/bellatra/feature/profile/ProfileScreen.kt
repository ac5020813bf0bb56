/*
 * Shows and edits the training questionnaire. ProfileRoute gets a ProfileViewModel keyed by user
 * and mode, collects its state, and turns state changes into navigation. On the first run it
 * leaves at once when a profile already exists, and it calls onCompleted after each save the
 * ViewModel reports. ProfileScreen renders the state as text fields, option grids and steppers,
 * and sends every edit to a ViewModel method. All form values therefore live in the ViewModel;
 * only the save confirmation flag is kept in the composable.
 */
package app.bellatra.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.bellatra.BellaTraDesign
import app.bellatra.LoadingScreen
import app.bellatra.RequiredFieldLabel
import app.bellatra.core.data.UserProfileRepository
import app.bellatra.core.model.BiologicalSex
import app.bellatra.core.model.FitnessGoal
import app.bellatra.core.model.TrainingExperience

/**
 * The questionnaire. On the first run ([initialLoad]) a user who already has a profile goes on at
 * once; a completed save always calls [onCompleted].
 */
@Composable
fun ProfileRoute(
    userId: String,
    repository: UserProfileRepository,
    initialLoad: Boolean,
    onCompleted: () -> Unit,
    onRequestCalibration: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The key includes userId and initialLoad, so "profile-42-true" and "profile-42-false" get
    // separate ViewModels, and a different user never reuses another user's form.
    val viewModel: ProfileViewModel = viewModel(
        key = "profile-$userId-$initialLoad",
        factory = ProfileViewModel.Factory(userId, repository),
    )
    val state by viewModel.uiState.collectAsState()
    // Kept only in this composition. It drives the save confirmation text and is reset before each
    // new save.
    var saved by remember { mutableStateOf(false) }

    // Runs when loading ends or profileExists changes. Only on the first run does an existing
    // profile skip the form; with initialLoad false the form stays open.
    LaunchedEffect(state.isLoading, state.profileExists) {
        if (initialLoad && !state.isLoading && state.profileExists) onCompleted()
    }
    LaunchedEffect(state.saveCompleted) {
        if (state.saveCompleted) {
            // The flag is consumed before navigating, so the next collected state has it false and
            // one save cannot fire this effect twice.
            viewModel.consumeSaveCompleted()
            saved = true
            onCompleted()
        }
    }

    // While loading, only the loading screen is drawn and the form is not built.
    if (state.isLoading) {
        LoadingScreen(modifier)
        return
    }
    // onSave hides any earlier confirmation before the new save starts.
    ProfileScreen(
        state = state,
        saved = saved,
        viewModel = viewModel,
        onSave = {
            saved = false
            viewModel.save()
        },
        onRequestCalibration = onRequestCalibration,
        modifier = modifier,
    )
}

@Composable
private fun ProfileScreen(
    state: ProfileUiState,
    saved: Boolean,
    viewModel: ProfileViewModel,
    onSave: () -> Unit,
    onRequestCalibration: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(BellaTraDesign.ScreenPadding),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = "Анкета",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Расскажи о себе, чтобы приложение подобрало нагрузку.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        OutlinedTextField(
            value = state.dateOfBirth,
            onValueChange = viewModel::updateDateOfBirth,
            modifier = Modifier.fillMaxWidth(),
            label = { RequiredFieldLabel("Дата рождения (ГГГГ-ММ-ДД)") },
            singleLine = true,
        )
        OutlinedTextField(
            value = state.height,
            onValueChange = viewModel::updateHeight,
            modifier = Modifier.fillMaxWidth(),
            label = { RequiredFieldLabel("Рост, см") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = state.weight,
            onValueChange = viewModel::updateWeight,
            modifier = Modifier.fillMaxWidth(),
            label = { RequiredFieldLabel("Вес, кг") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        SectionTitle("Пол")
        // null is a real choice here: picking it stores no sex, and it appears selected whenever
        // state.sex is null.
        OptionRows(
            options = listOf(BiologicalSex.Female to "Женский", BiologicalSex.Male to "Мужской", null to "Не указывать"),
            isSelected = { it == state.sex },
            onClick = viewModel::updateSex,
        )
        SectionTitle("Цель")
        OptionRows(
            options = GoalOptions,
            isSelected = { it == state.goal },
            onClick = viewModel::updateGoal,
        )
        SectionTitle("Опыт")
        OptionRows(
            options = ExperienceOptions,
            isSelected = { it == state.experience },
            onClick = viewModel::updateExperience,
        )
        // Sends the current count minus or plus one, for example 3 becomes 2 or 4. No bounds are
        // checked here.
        Stepper(
            text = "Тренировок в неделю: ${state.trainingDays}",
            onDecrease = { viewModel.updateTrainingDays(state.trainingDays - 1) },
            onIncrease = { viewModel.updateTrainingDays(state.trainingDays + 1) },
        )
        // Steps by five minutes, for example 45 becomes 40 or 50. Any limits are left to
        // updateWorkoutMinutes.
        Stepper(
            text = "Длительность тренировки: ${state.workoutMinutes} мин",
            onDecrease = { viewModel.updateWorkoutMinutes(state.workoutMinutes - 5) },
            onIncrease = { viewModel.updateWorkoutMinutes(state.workoutMinutes + 5) },
        )
        SectionTitle("Инвентарь")
        // Multi-select: an item shows as selected when its code is in state.equipment, and a click
        // goes to toggleEquipment.
        OptionRows(
            options = EquipmentOptions,
            isSelected = { it in state.equipment },
            onClick = viewModel::toggleEquipment,
        )
        // The section appears only when limitation options are present. Selection compares codes
        // while the buttons show labels.
        if (state.limitationOptions.isNotEmpty()) {
            SectionTitle("Ограничения")
            OptionRows(
                options = state.limitationOptions.map { it.code to it.label },
                isSelected = { it in state.limitations },
                onClick = viewModel::toggleLimitation,
            )
        }
        state.errorMessage?.let {
            Text(text = it, color = MaterialTheme.colorScheme.error)
        }
        if (saved) {
            Text(text = "Анкета сохранена", color = MaterialTheme.colorScheme.primary)
        }
        // Disabled while isSaving is true; the same flag swaps the label for a spinner.
        Button(
            onClick = onSave,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isSaving,
            shape = BellaTraDesign.ButtonShape,
            colors = BellaTraDesign.PrimaryButtonColors,
        ) {
            if (state.isSaving) CircularProgressIndicator() else Text("Сохранить анкету")
        }
        // The recalibration button appears only when the caller passes a handler.
        if (onRequestCalibration != null) {
            OutlinedButton(
                onClick = onRequestCalibration,
                modifier = Modifier.fillMaxWidth(),
                shape = BellaTraDesign.ButtonShape,
                colors = BellaTraDesign.QuietButtonColors,
            ) {
                Text("Пройти калибровку заново")
            }
        }
        Spacer(Modifier.height(12.dp))
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text = text, style = MaterialTheme.typography.titleMedium)
}

/**
 * A filled button marks a selected option and an outlined one the others, two to a row.
 */
@Composable
private fun <T> OptionRows(
    options: List<Pair<T, String>>,
    isSelected: (T) -> Boolean,
    onClick: (T) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Groups the options in pairs, so five options make rows of 2, 2 and 1.
        options.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (value, label) ->
                    if (isSelected(value)) {
                        Button(onClick = { onClick(value) }, modifier = Modifier.weight(1f), shape = BellaTraDesign.ButtonShape) {
                            Text(label)
                        }
                    } else {
                        OutlinedButton(onClick = { onClick(value) }, modifier = Modifier.weight(1f), shape = BellaTraDesign.ButtonShape) {
                            Text(label)
                        }
                    }
                }
                // A lone button in the last row gets a weighted spacer beside it, so it keeps half
                // the width instead of stretching across.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun Stepper(text: String, onDecrease: () -> Unit, onIncrease: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = text, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        OutlinedButton(onClick = onDecrease, shape = BellaTraDesign.ButtonShape) { Text("−") }
        OutlinedButton(onClick = onIncrease, shape = BellaTraDesign.ButtonShape) { Text("+") }
    }
}

/**
 * List order is display order; the six goals fill three full rows.
 */
private val GoalOptions = listOf(
    FitnessGoal.GeneralFitness to "Общая форма",
    FitnessGoal.WeightLoss to "Снижение веса",
    FitnessGoal.MuscleGain to "Набор мышц",
    FitnessGoal.Strength to "Сила",
    FitnessGoal.Endurance to "Выносливость",
    FitnessGoal.Mobility to "Подвижность",
)

/**
 * Three levels give one full row and one half row.
 */
private val ExperienceOptions = listOf(
    TrainingExperience.Beginner to "Новичок",
    TrainingExperience.Intermediate to "Средний",
    TrainingExperience.Advanced to "Продвинутый",
)

/**
 * The first string is the code kept in state.equipment; the second is the label shown.
 */
private val EquipmentOptions = listOf(
    "none" to "Без инвентаря",
    "dumbbells" to "Гантели",
    "resistance_band" to "Резинка",
    "pull_up_bar" to "Турник",
)
