/*
 * Pairs a code with a label for one limitation choice.
 */
package app.bellatra.core.model

data class LimitationOption(
    val code: String,
    val label: String,
)
