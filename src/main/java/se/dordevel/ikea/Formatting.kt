package se.dordevel.ikea

import java.text.NumberFormat
import java.util.Locale

/**
 * Kronor and hours in the simulator: grouped with a plain space, at most two decimals, e.g.
 * 38 059 or 15,25, as the reference texts write them.
 */
fun formatAmount(locale: Locale, value: Double): String =
    NumberFormat.getNumberInstance(locale)
        .apply { maximumFractionDigits = 2 }
        .format(value)
        .replace('\u00a0', ' ')
        .replace('\u202f', ' ')

/** Hours with one decimal, as WageDayColumnContent writes them. */
fun formatHours(locale: Locale, value: Double): String = String.format(locale, "%.1f", value)

/** Text with a decimal comma or point as a number, or null when it is none. */
fun String.parseNumberOrNull(): Double? = trim().replace(',', '.').toDoubleOrNull()

/** Like parseNumberOrNull with spaces ignored, but text that is no number counts as 0. */
fun String.parseAmount(): Double = filterNot { it.isWhitespace() }.parseNumberOrNull() ?: 0.0
