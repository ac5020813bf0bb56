/*
 * Builds the Profile tab: a two-button switch at the top chooses between the account form and a
 * questionnaire slot that the caller supplies. The account part keeps every form value in local
 * remembered state. It loads the profile once through the repository when it enters composition.
 * Saving, avatar upload and password change each run as coroutines in its own scope, and the state
 * holders are handed to suspend helpers. readAvatarUpload turns a picked content URI into an
 * AvatarUpload, and applyProfile copies a profile into the form fields.
 */
package app.bellatra

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.bellatra.core.data.AccountProfileRepository
import app.bellatra.core.model.AccountProfile
import app.bellatra.core.model.AuthSession
import kotlinx.coroutines.launch

/**
 * Private to this file, so only code here uses these sections.
 */
private enum class ProfileSection {
    Account,
    Questionnaire
}

/**
 * The Profile tab: the account (name, avatar, city, password, sign out) and the questionnaire.
 */
@Composable
fun ProfileHubRoute(
    repository: AccountProfileRepository,
    onSessionUpdated: (AuthSession) -> Unit,
    onSignOut: () -> Unit,
    questionnaire: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The choice is remembered but not saved, so the tab returns to Account whenever this route
    // leaves composition or the activity is recreated.
    var section by remember { mutableStateOf(ProfileSection.Account) }
    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = BellaTraDesign.ScreenPadding, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each pair is a section and its label. The active one is drawn filled and the other
            // outlined, both with weight 1f so they split the row evenly.
            listOf(ProfileSection.Account to "Аккаунт", ProfileSection.Questionnaire to "Анкета").forEach { (value, label) ->
                if (section == value) {
                    Button(onClick = { section = value }, modifier = Modifier.weight(1f), shape = BellaTraDesign.ButtonShape) { Text(label) }
                } else {
                    OutlinedButton(onClick = { section = value }, modifier = Modifier.weight(1f), shape = BellaTraDesign.ButtonShape) { Text(label) }
                }
            }
        }
        // Switching to the questionnaire removes AccountSection from composition, so unsaved field
        // edits are lost, and coming back reloads the profile through its LaunchedEffect.
        when (section) {
            // Inside the Column, weight(1f) gives the section all the height left under the tab
            // row.
            ProfileSection.Account -> AccountSection(repository, onSessionUpdated, onSignOut, Modifier.weight(1f))
            ProfileSection.Questionnaire -> questionnaire(Modifier.weight(1f))
        }
    }
}

@Composable
private fun AccountSection(
    repository: AccountProfileRepository,
    onSessionUpdated: (AuthSession) -> Unit,
    onSignOut: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until a profile is applied; the email line appears only once it is set.
    val profile = remember { mutableStateOf<AccountProfile?>(null) }
    val username = remember { mutableStateOf("") }
    val avatarUrl = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val message = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val isSaving = remember { mutableStateOf(false) }
    val isUploadingAvatar = remember { mutableStateOf(false) }
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // The password form has its own message, error and busy flag, so its feedback never clears or
    // overwrites that of the profile form.
    val passwordMessage = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }
    val isChangingPassword = remember { mutableStateOf(false) }

    // Keyed on repository, so it runs when the section enters composition and again only if a
    // different repository object is passed. A failed load leaves the fields empty and shows the
    // exception's message, or a fixed fallback text when the exception has none.
    LaunchedEffect(repository) {
        runCatching { repository.get() }
            .onSuccess { profile.applyProfile(username, avatarUrl, city, it) }
            .onFailure { error.value = it.message ?: "Не удалось загрузить профиль аккаунта." }
    }
    // GetContent returns null when the user cancels the picker; then no state changes and no
    // upload starts.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            message.value = null
            error.value = null
            // The flag is raised before the launch, so the upload button is disabled on the next
            // recomposition, before the coroutine has run.
            isUploadingAvatar.value = true
            // rememberCoroutineScope belongs to this composition, so leaving the section cancels
            // an upload still in progress.
            scope.launch {
                uploadAvatarFromPicker(context, uri, repository, profile, username, avatarUrl, city, message, error, isUploadingAvatar)
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = BellaTraDesign.ScreenPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = "Аккаунт", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        // The email is only displayed; it has no field and is never sent back from this form.
        profile.value?.let { Text(text = it.email, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        AccountField(username, "Логин")
        AccountField(avatarUrl, "Ссылка на аватар")
        AccountField(city, "Город")
        message.value?.let { Text(text = it, color = MaterialTheme.colorScheme.primary) }
        error.value?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        // Both messages are cleared and isSaving is raised before the launch, so the disabled
        // button prevents a second tap while this save runs.
        Button(
            onClick = {
                message.value = null
                error.value = null
                isSaving.value = true
                scope.launch { saveAccountProfile(repository, username, avatarUrl, city, profile, message, error, isSaving) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSaving.value,
            shape = BellaTraDesign.ButtonShape,
            colors = BellaTraDesign.PrimaryButtonColors,
        ) {
            if (isSaving.value) CircularProgressIndicator() else Text("Сохранить профиль")
        }
        // Opens the system picker filtered to any image MIME type. The button stays disabled while
        // isUploadingAvatar is true.
        OutlinedButton(
            onClick = { avatarPicker.launch("image/*") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isUploadingAvatar.value,
            shape = BellaTraDesign.ButtonShape,
            colors = BellaTraDesign.QuietButtonColors,
        ) {
            if (isUploadingAvatar.value) CircularProgressIndicator() else Text("Загрузить аватар")
        }

        Text(text = "Смена пароля", style = MaterialTheme.typography.titleMedium)
        AccountField(currentPassword, "Текущий пароль", isPassword = true)
        AccountField(newPassword, "Новый пароль", isPassword = true)
        AccountField(confirmPassword, "Повторите новый пароль", isPassword = true)
        passwordMessage.value?.let { Text(text = it, color = MaterialTheme.colorScheme.primary) }
        passwordError.value?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                passwordMessage.value = null
                passwordError.value = null
                isChangingPassword.value = true
                scope.launch {
                    // This is the only call in this section that receives onSessionUpdated; no
                    // other action here passes a new session upward.
                    changeAccountPassword(
                        repository, currentPassword, newPassword, confirmPassword, onSessionUpdated,
                        passwordMessage, passwordError, isChangingPassword,
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isChangingPassword.value,
            shape = BellaTraDesign.ButtonShape,
            colors = BellaTraDesign.PrimaryButtonColors,
        ) {
            if (isChangingPassword.value) CircularProgressIndicator() else Text("Изменить пароль")
        }
        // Calls onSignOut directly, with no confirmation step and no repository call in this
        // section.
        OutlinedButton(
            onClick = onSignOut,
            modifier = Modifier.fillMaxWidth(),
            shape = BellaTraDesign.ButtonShape,
            colors = BellaTraDesign.QuietButtonColors,
        ) {
            Text("Выйти")
        }
    }
}

/**
 * Edits write straight into the caller's MutableState, so the owner always reads the current text.
 * isPassword only masks the display, not the stored value.
 */
@Composable
private fun AccountField(state: MutableState<String>, label: String, isPassword: Boolean = false) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
    )
}

/**
 * Shows a loaded or saved account: the profile is kept and its fields fill the form.
 */
internal fun MutableState<AccountProfile?>.applyProfile(
    username: MutableState<String>,
    avatarUrl: MutableState<String>,
    city: MutableState<String>,
    profile: AccountProfile,
) {
    // Null username, avatar or city become empty strings, because the text fields take only
    // non-null text.
    value = profile
    username.value = profile.username.orEmpty()
    avatarUrl.value = profile.avatarUrl.orEmpty()
    city.value = profile.city.orEmpty()
}

/**
 * Reads the picked image whole, with its display name and type; null when it can't be opened.
 */
internal fun readAvatarUpload(context: Context, uri: Uri): AvatarUpload? {
    val resolver = context.contentResolver
    // Reads the whole stream into memory. A null stream and any thrown exception both end in null,
    // so the caller never gets partial bytes.
    val bytes = runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull() ?: return null
    // The name comes from the DISPLAY_NAME column of the first row, else from the URI's last path
    // segment, else "avatar". A failed query, an empty cursor or a null column each fall through
    // to the next choice.
    val fileName = runCatching {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment ?: "avatar"
    // The MIME type comes from the resolver and falls back to application/octet-stream when the
    // resolver reports none.
    return AvatarUpload(fileName, resolver.getType(uri) ?: "application/octet-stream", bytes)
}
