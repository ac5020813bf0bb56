package app.bellatra

/**
 * Pairs a numeric day with its display label; private to this file.
 */
private data class WeekdayOption(val day: Int, val label: String)
