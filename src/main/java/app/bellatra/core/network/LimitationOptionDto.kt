/*
 * A limitation choice: the questionnaire selects by code and shows the label.
 */
package app.bellatra.core.network

data class LimitationOptionDto(
    val code: String,
    val label: String,
)
