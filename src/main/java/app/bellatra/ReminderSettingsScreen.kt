/*
 * Builds the workout reminder settings screen and keeps the stored settings, the on-screen state
 * and the reminder schedule in step. ReminderSettingsRoute loads the settings once into Compose
 * state. Every edit goes through its local saveSettings, which replaces that state, persists it,
 * and then either reschedules or cancels reminders. Turning reminders on may first ask for the
 * notification permission, and the permission result decides the saved enabled flag.
 * ReminderSettingsScreen and WeekdayRows only draw the settings and forward user actions, while a
 * status message line reports what happened.
 */
package app.bellatra

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.bellatra.reminders.WorkoutReminderScheduler
import app.bellatra.reminders.WorkoutReminderSettings
import app.bellatra.reminders.WorkoutReminderSettingsStore
import java.util.Calendar

@Composable
fun ReminderSettingsRoute(
    settingsStore: WorkoutReminderSettingsStore,
    scheduler: WorkoutReminderScheduler,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The store is read only when this state is first remembered, so later recompositions keep the
    // in-memory copy and do not reload from the store.
    var settings by remember { mutableStateOf(settingsStore.load()) }
    var message by remember { mutableStateOf<String?>(null) }

    // Each edit runs the whole cycle of state, then save, then schedule. Changing hour, minute or
    // days while reminders are off still saves and calls cancel again.
    fun saveSettings(updated: WorkoutReminderSettings) {
        settings = updated
        settingsStore.save(updated)
        if (updated.enabled) {
            scheduler.reschedule()
        } else {
            scheduler.cancel()
        }
    }

    // The callback reads the current settings state when the result arrives. A denial saves
    // enabled = false, so the switch ends up off and the user sees why.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            saveSettings(settings.copy(enabled = true))
            message = "Напоминания включены"
        } else {
            saveSettings(settings.copy(enabled = false))
            message = "Без разрешения Android не покажет уведомление"
        }
    }

    ReminderSettingsScreen(
        settings = settings,
        message = message,
        onEnabledChange = { enabled ->
            if (enabled && !context.canPostNotifications()) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                saveSettings(settings.copy(enabled = enabled))
                message = if (enabled) "Напоминания включены" else "Напоминания выключены"
            }
        },
        onHourChange = { hour ->
            saveSettings(settings.copy(hour = hour))
            message = null
        },
        onMinuteChange = { minute ->
            saveSettings(settings.copy(minute = minute))
            message = null
        },
        onWeekdayToggle = { weekday ->
            val weekdays = if (weekday in settings.weekdays) {
                settings.weekdays - weekday
            } else {
                settings.weekdays + weekday
            }
            if (weekdays.isEmpty()) {
                message = "Оставь хотя бы один день для напоминания"
            } else {
                saveSettings(settings.copy(weekdays = weekdays))
                message = null
            }
        },
        modifier = modifier,
    )
}

@Composable
private fun ReminderSettingsScreen(
    settings: WorkoutReminderSettings,
    message: String?,
    onEnabledChange: (Boolean) -> Unit,
    onHourChange: (Int) -> Unit,
    onMinuteChange: (Int) -> Unit,
    onWeekdayToggle: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = "Напоминания",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Приложение напомнит о тренировке в выбранные дни. Уведомления локальные, без сервера.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "Включить напоминания", style = MaterialTheme.typography.titleMedium)
                Text(
                    text = if (settings.enabled) "Активно" else "Выключено",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(
                checked = settings.enabled,
                onCheckedChange = onEnabledChange,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(text = "Время", style = MaterialTheme.typography.titleMedium)
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The field always shows the stored hour padded to two digits. Input that is not a
                // number or is outside 0..23 is dropped, so the next recomposition shows the old
                // value again. For example, typing "1" after "09" gives "091", which is 91 and is
                // rejected. Deleting from "09" leaves "0", which is saved and shown as "00".
                OutlinedTextField(
                    value = settings.hour.toString().padStart(2, '0'),
                    onValueChange = { value ->
                        value.toIntOrNull()?.takeIf { it in 0..23 }?.let(onHourChange)
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("Часы") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                // The same rule applies to minutes within 0..59. Backspacing "30" leaves "3",
                // which is saved and redrawn as "03".
                OutlinedTextField(
                    value = settings.minute.toString().padStart(2, '0'),
                    onValueChange = { value ->
                        value.toIntOrNull()?.takeIf { it in 0..59 }?.let(onMinuteChange)
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("Минуты") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(text = "Дни недели", style = MaterialTheme.typography.titleMedium)
            WeekdayRows(
                selectedWeekdays = settings.weekdays,
                onWeekdayToggle = onWeekdayToggle,
            )
        }

        // The message uses the primary color while reminders are enabled and the muted color while
        // they are off. This applies even to the "reminders off" notice.
        if (message != null) {
            Text(
                text = message,
                color = if (settings.enabled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
        // Bottom padding, so the last content is not flush with the scroll end.
        Spacer(modifier = Modifier.height(12.dp))
    }
}

@Composable
private fun WeekdayRows(
    selectedWeekdays: Set<Int>,
    onWeekdayToggle: (Int) -> Unit,
) {
    // The seven weekday options are split into rows of four, giving a row of 4 and a row of 3.
    // Each button takes an equal weight within its row.
    WeekdayOptions.chunked(4).forEach { rowWeekdays ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Selected days are drawn as filled buttons and unselected days as outlined ones. Both
            // kinds call the same toggle with the Calendar day value.
            rowWeekdays.forEach { option ->
                if (option.day in selectedWeekdays) {
                    Button(
                        onClick = { onWeekdayToggle(option.day) },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(option.label)
                    }
                } else {
                    OutlinedButton(
                        onClick = { onWeekdayToggle(option.day) },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(option.label)
                    }
                }
            }
            // Fill the last, shorter row so buttons keep the same width
            repeat(4 - rowWeekdays.size) {
                // In the three-day second row, one empty weighted slot takes the place of a fourth
                // button.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Pairs a java.util.Calendar day-of-week constant, which is the value stored in the settings'
 * weekdays, with its short label on the button.
 */
private data class WeekdayOption(
    val day: Int,
    val label: String,
)

/**
 * The list order sets the display order, so the week starts on Monday. The stored values are still
 * Calendar constants, in which SUNDAY is 1 and MONDAY is 2.
 */
private val WeekdayOptions = listOf(
    WeekdayOption(Calendar.MONDAY, "Пн"),
    WeekdayOption(Calendar.TUESDAY, "Вт"),
    WeekdayOption(Calendar.WEDNESDAY, "Ср"),
    WeekdayOption(Calendar.THURSDAY, "Чт"),
    WeekdayOption(Calendar.FRIDAY, "Пт"),
    WeekdayOption(Calendar.SATURDAY, "Сб"),
    WeekdayOption(Calendar.SUNDAY, "Вс"),
)

/**
 * Before Android 13 (TIRAMISU), notifications need no runtime permission, so this returns true
 * without checking. From Android 13 on, it returns true only if POST_NOTIFICATIONS is currently
 * granted.
 */
private fun Context.canPostNotifications(): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
}
