package se.dordevel.ikea

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters

/** Days of a month on sick leave, each with its grade in percent. */
class SickPeriod(private val month: YearMonth, val grades: Map<Int, Double>) {
    /** The grades as whole sick days: 4 days at 100 % and 15 at 75 % give 15,25. */
    val equivalents: Double get() = grades.values.sum() / 100

    /** §11: base × 12 / 365 per equivalent, but the whole base for a whole month at 100 %. */
    fun deduction(base: Double): Double =
        if (grades.size == month.lengthOfMonth() && grades.values.all { it == 100.0 }) base
        else base * 12 / 365 * equivalents
}

/**
 * The period from the simulator's fields, or null when they are not valid: whole day numbers
 * inside the month in order, a grade above 0 and at most 100, and the optional 100 % range both
 * empty or inside the period and in order.
 */
fun sickPeriod(month: YearMonth, start: String, end: String, percent: String, fullStart: String = "", fullEnd: String = ""): SickPeriod? {
    val first = start.trim().toIntOrNull() ?: return null
    val last = end.trim().toIntOrNull() ?: return null
    val grade = percent.parseNumberOrNull() ?: return null
    if (first < 1 || last < first || last > month.lengthOfMonth() || grade <= 0.0 || grade > 100.0) return null
    val grades = (first..last).associateWith { grade }.toMutableMap()
    if (fullStart.isBlank() && fullEnd.isBlank()) return SickPeriod(month, grades)
    val fullFirst = fullStart.trim().toIntOrNull() ?: return null
    val fullLast = fullEnd.trim().toIntOrNull() ?: return null
    if (fullFirst < first || fullLast < fullFirst || fullLast > last) return null
    (fullFirst..fullLast).forEach { grades[it] = 100.0 }
    return SickPeriod(month, grades)
}

/** The November payout's October: 100 % sick on days 1–23, 75 % on 24–31. */
fun octoberSplit(october: YearMonth) = SickPeriod(october, (1..31).associateWith { if (it <= 23) 100.0 else 75.0 })

/** The light holidays (§5 d) of a year: trettondagen, Kristi himmelsfärdsdag, alla helgons dag. */
fun lightHolidays(year: Int): List<LocalDate> {
    // Easter Sunday by the Gregorian computus.
    val a = year % 19
    val b = year / 100
    val c = year % 100
    val h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30
    val l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7
    val m = (a + 11 * h + 22 * l) / 451
    val easter = LocalDate.of(year, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1)
    return listOf(
        LocalDate.of(year, 1, 6),
        easter.plusDays(39),
        LocalDate.of(year, 10, 31).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)),
    )
}

/** The light holiday whose window, 17:00 the day before to 06:00 the day after, holds t. */
fun lightHolidayAt(t: LocalDateTime): LocalDate? = (-1L..1L).map { t.toLocalDate().plusDays(it) }.firstOrNull {
    it in lightHolidays(it.year) && !t.isBefore(it.minusDays(1).atTime(17, 0)) && t.isBefore(it.plusDays(1).atTime(6, 0))
}

enum class Ob { LIGHT, WEEKEND, NIGHT, EVENING }

/**
 * The OB window of the 6-minute slice that starts at t, the first that applies. Lätthelg is §5 d;
 * helg (Friday 22:00 to Monday 06:00), natt (22–06) and kväll (18–22) are this app's assumption,
 * to be checked locally. Storhelg is not computed.
 */
fun obWindow(t: LocalDateTime): Ob? {
    val day = t.dayOfWeek
    return when {
        lightHolidayAt(t) != null -> Ob.LIGHT
        day == DayOfWeek.FRIDAY && t.hour >= 22 || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ||
            day == DayOfWeek.MONDAY && t.hour < 6 -> Ob.WEEKEND
        t.hour >= 22 || t.hour < 6 -> Ob.NIGHT
        t.hour >= 18 -> Ob.EVENING
        else -> null
    }
}

/**
 * What the settlement month's shifts and saved days add up to. A shift that is not yellow runs
 * SHIFT_HOURS from its start, less its saved absence hours at its end; a day that the active sick
 * period gives 100 % is not worked, and sick hours inside the period are left out.
 */
class MonthFigures(days: List<ShiftDay>, saved: Map<LocalDate, DayEdit>, period: SickPeriod?, rates: Map<Ob, Double>) {
    var worked = 0.0
    var sick = 0.0
    var vab = 0.0
    var paidLeave = 0.0
    var otherAbsence = 0.0
    var overtime = 0.0
    var overtimeCash = 0.0
    var ob = 0.0
    var lightHours = 0.0
    val lightDays = mutableSetOf<LocalDate>()

    init {
        for (day in days) {
            val edit = saved[day.date] ?: DayEdit("Arbete", "", "")
            val grade = period?.grades?.get(day.date.dayOfMonth)
            val overtimeHours = edit.overtime.parseNumberOrNull() ?: 0.0
            overtime += overtimeHours
            if (edit.otPay == "Pengar") overtimeCash += overtimeHours
            val absence = if (edit.kind == "Arbete") 0.0 else edit.absenceHours.parseNumberOrNull() ?: 0.0
            when (edit.kind) {
                "Sjuk" -> if (grade == null) sick += absence
                "VAB" -> vab += absence
                "Semester", "ATK", "Komp" -> paidLeave += absence
                "Övrig frånvaro" -> otherAbsence += absence
            }
            val start = shiftStarts[day.shift] ?: continue
            if (day.yellow || grade == 100.0) continue
            val hours = (SHIFT_HOURS - absence).coerceAtLeast(0.0)
            worked += hours
            for (slice in 0 until Math.round(hours * 10)) {
                val t = day.date.atTime(start, 0).plusMinutes(6 * slice)
                val window = obWindow(t) ?: continue
                ob += 0.1 * (rates[window] ?: 0.0)
                if (window == Ob.LIGHT) {
                    lightHours += 0.1
                    lightDays += lightHolidayAt(t)!!
                }
            }
        }
    }
}
