/*
 * Builds the app's Material 3 theme from a fixed light colour scheme, a fixed dark colour scheme
 * and one rounded shape scale. BellaTraTheme picks a scheme from its flag and wraps content in
 * MaterialTheme, so composables beneath it read these colours and shapes through MaterialTheme.
 * Typography stays at the Material defaults.
 */
package app.bellatra

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Colour roles not listed here keep the defaults that lightColorScheme supplies.
 */
private val BellaTraLightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFF5B45D9),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE7E0FF),
    onPrimaryContainer = Color(0xFF1F105F),
    secondary = Color(0xFF0E9F8F),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFCFF7EF),
    onSecondaryContainer = Color(0xFF003D35),
    tertiary = Color(0xFFFF8A3D),
    onTertiary = Color.White,
    background = Color(0xFFFAF8FF),
    onBackground = Color(0xFF1D1B24),
    surface = Color(0xFFFFFBFF),
    onSurface = Color(0xFF1D1B24),
    surfaceVariant = Color(0xFFE8E4F2),
    onSurfaceVariant = Color(0xFF625B71),
    error = Color(0xFFB3261E),
    outline = Color(0xFF7D7488),
)

/**
 * Accents are lighter and backgrounds darker than in the light scheme; roles not listed fall back
 * to the darkColorScheme defaults.
 */
private val BellaTraDarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFCFC2FF),
    onPrimary = Color(0xFF2C1678),
    primaryContainer = Color(0xFF4230A4),
    onPrimaryContainer = Color(0xFFE8DDFF),
    secondary = Color(0xFF7FE2D4),
    onSecondary = Color(0xFF003D35),
    secondaryContainer = Color(0xFF075E54),
    onSecondaryContainer = Color(0xFFB6FFF3),
    tertiary = Color(0xFFFFB68A),
    onTertiary = Color(0xFF4A2100),
    background = Color(0xFF14121B),
    onBackground = Color(0xFFE7E1EC),
    surface = Color(0xFF1D1B24),
    onSurface = Color(0xFFE7E1EC),
    surfaceVariant = Color(0xFF494453),
    onSurfaceVariant = Color(0xFFCBC3D5),
    error = Color(0xFFFFB4AB),
    outline = Color(0xFF958EA0),
)

/**
 * Corner radii grow from 10 dp to 34 dp across the five size steps; BellaTraDesign.ButtonShape
 * uses 18 dp, which is not one of these steps.
 */
private val BellaTraShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(20.dp),
    large = RoundedCornerShape(28.dp),
    extraLarge = RoundedCornerShape(34.dp),
)

/**
 * darkTheme defaults to false and does not follow the system setting, so callers must pass true to
 * get the dark scheme.
 */
@Composable
fun BellaTraTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) BellaTraDarkColors else BellaTraLightColors,
        shapes = BellaTraShapes,
        content = content,
    )
}
