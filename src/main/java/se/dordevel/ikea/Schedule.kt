package se.dordevel.ikea

import android.content.SharedPreferences
import java.time.LocalDate
import java.time.YearMonth

/** Shift code → text. The starts are the ones SalarySimulatorDialogContent's note assumes. */
val labels = mapOf(
    "F" to "Förmiddag från 06:00",
    "E" to "Eftermiddag från 14:00",
    "N" to "Natt från 22:00",
    "-" to "Ledig",
)

/** Assumed shift starts (hour of day) and length, from the simulator's note; to be checked locally. */
val shiftStarts = mapOf("F" to 6, "E" to 14, "N" to 22)
const val SHIFT_HOURS = 8.1

/**
 * Reads schedule.txt: one line per team and month, one letter per day, e.g.
 * 2026-12;A;FFFF--EEEEE-... A lowercase letter marks a yellow day: a red day the team has off.
 */
fun loadSchedule(): List<ShiftDay> =
    ShiftDay::class.java.getResourceAsStream("/schedule.txt")!!.bufferedReader().useLines { lines ->
        lines.filter { it.isNotBlank() }.flatMap { line ->
            val (month, team, days) = line.split(";")
            val first = YearMonth.parse(month).atDay(1)
            days.mapIndexed { i, c -> ShiftDay(first.plusDays(i.toLong()), team, c.uppercase(), c.isLowerCase()) }
        }.toList()
    }

private const val DAY_PREFIX = "day_"

/** One string per date: DayEdit's fields in declaration order, joined by '|'. */
fun SharedPreferences.saveDay(date: LocalDate, edit: DayEdit) {
    val fields = with(edit) { listOf(kind, overtime, note, absenceHours, absenceType, otType, otPay) }
    edit().putString(DAY_PREFIX + date, fields.joinToString("|")).commit()
}

/** Every saved day. Fields missing at the end of a stored string read back as DayEdit's defaults. */
fun SharedPreferences.savedDays(): Map<LocalDate, DayEdit> =
    all.filterKeys { it.startsWith(DAY_PREFIX) }.entries.associate { (key, value) ->
        LocalDate.parse(key.removePrefix(DAY_PREFIX)) to decodeDayEdit(value as String)
    }

private fun decodeDayEdit(text: String): DayEdit {
    val p = text.split("|")
    val edit = DayEdit(p[0], p.getOrElse(1) { "" }, p.getOrElse(2) { "" })
    return edit.copy(
        absenceHours = p.getOrElse(3) { edit.absenceHours },
        absenceType = p.getOrElse(4) { edit.absenceType },
        otType = p.getOrElse(5) { edit.otType },
        otPay = p.getOrElse(6) { edit.otPay },
    )
}
