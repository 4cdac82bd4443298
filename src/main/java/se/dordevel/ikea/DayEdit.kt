/*
 * Holds one day's edits as plain strings, with default values for the absence fields and the
 * overtime type and pay.
 */
package se.dordevel.ikea

data class DayEdit(
    val kind: String,
    val overtime: String,
    val note: String,
    val absenceHours: String = "",
    val absenceType: String = "",
    val otType: String = "Vanlig",
    val otPay: String = "Pengar",
)
