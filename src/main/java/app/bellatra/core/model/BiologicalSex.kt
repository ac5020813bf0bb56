/*
 * Two fixed values; declaration order gives Female ordinal 0 and Male ordinal 1.
 */
package app.bellatra.core.model

enum class BiologicalSex {
    Female,
    Male,
}
