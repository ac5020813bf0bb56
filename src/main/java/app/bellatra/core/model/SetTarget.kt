/*
 * A set target is exactly one of two cases, repetitions or seconds, so an exhaustive when needs no
 * else branch.
 */
package app.bellatra.core.model

sealed interface SetTarget {
    data class Repetitions(val count: Int) : SetTarget
    data class Duration(val seconds: Int) : SetTarget
}
