package app.bellatra

/**
 * Private to this file, so only code here uses these sections.
 */
private enum class ProfileSection {
    Account,
    Questionnaire
}
