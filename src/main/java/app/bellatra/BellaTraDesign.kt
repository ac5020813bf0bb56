/*
 * Shared spacing, shape, elevation and button colour values for Compose screens. The plain values
 * are fixed, while the elevation and colour getters are composable and resolve on each read, so
 * button colours follow whichever MaterialTheme colour scheme encloses the caller.
 */
package app.bellatra

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

object BellaTraDesign {
    val ScreenPadding = 20.dp

    val ButtonShape = RoundedCornerShape(18.dp)

    val CardElevation: CardElevation
        @Composable get() = CardDefaults.cardElevation(defaultElevation = 1.dp)

    val PrimaryButtonColors: ButtonColors
        @Composable get() = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        )

    /**
     * Only the content colour is set, so outlined buttons draw their text and icon in the primary
     * colour.
     */
    val QuietButtonColors: ButtonColors
        @Composable get() = ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.primary,
        )
}
