/*
 * Defines reusable composable lambdas for the progress screen: a bold title heading, a full-width
 * card with centered placeholder text, a 12 dp spacer, and a text label for a retry button. Each
 * one is stored as a value rather than declared as a function, so a caller can pass it directly as
 * slot content.
 */
package app.bellatra.feature.progress

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope receiver matches the content type that LazyListScope.item expects, so this
 * value can be handed straight to item.
 */
internal val historyTitleItem: @Composable LazyItemScope.() -> Unit =
    @Composable {
        Text(
        "Последние тренировки",
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.SemiBold,
    )
    }

internal val emptyHistoryItem: @Composable LazyItemScope.() -> Unit =
    @Composable {
        Card(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Завершите первую тренировку — здесь появится история и показатели.",
            modifier = Modifier.padding(18.dp),
            textAlign = TextAlign.Center,
        )
    }
    }

internal val historySpacerItem: @Composable LazyItemScope.() -> Unit =
    @Composable { Spacer(Modifier.height(12.dp)) }

/**
 * The RowScope receiver matches the content slot of Material3 buttons, which lay out their content
 * in a Row.
 */
internal val retryButtonLabel: @Composable RowScope.() -> Unit = @Composable { Text("Повторить") }
