/*
 * Defines the app's four tabs, each pairing a Russian display label with a drawable icon resource.
 */
package app.bellatra

import androidx.annotation.DrawableRes

internal enum class AppTab(val label: String, @param:DrawableRes val iconRes: Int) {
    Reminders("Напоминания", R.drawable.ic_reminders),
    Workout("Тренировка", R.drawable.ic_workout),
    Progress("Прогресс", R.drawable.ic_progress),
    Profile("Профиль", R.drawable.ic_profile),
}
