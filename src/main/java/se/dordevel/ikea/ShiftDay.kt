/*
 * Pairs a calendar date with its team, its shift and a yellow flag.
 */
package se.dordevel.ikea

import java.time.LocalDate

data class ShiftDay(
    val date: LocalDate,
    val team: String,
    val shift: String,
    val yellow: Boolean,
)
