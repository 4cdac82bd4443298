/*
 * Keeps the salary simulator's text inputs in memory and turns them into a gross estimate. On
 * every recomposition it parses the inputs, builds the current and previous sick periods, and
 * picks one as active. It then runs MonthFigures over the settlement month's shifts and saved
 * days. The derived figures and the input states go to SalarySimulatorDialogContent, which writes
 * edits back into the states. Nothing is cached, so each edit recomputes every figure.
 */
package se.dordevel.ikea

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

/** The simulator's inputs, held in memory by the start: text empty but the sick grades, boxes off. */
class SalaryInputs {
    /**
     * Previous-month sick period. It counts only while previousFullSick is on, and the October
     * split replaces it when that applies.
     */
    val previousSickStart = mutableStateOf("")
    val previousSickEnd = mutableStateOf("")
    val previousSickPercent = mutableStateOf("100")
    /**
     * Current-month sick period; fullStart and fullEnd optionally mark a 100 % range inside it.
     */
    val sickStart = mutableStateOf("")
    val sickEnd = mutableStateOf("")
    val sickPercent = mutableStateOf("100")
    val fullStart = mutableStateOf("")
    val fullEnd = mutableStateOf("")
    /**
     * When on, the settlement month is the previous one and overtime pay is dropped.
     */
    val payoutMode = mutableStateOf(false)
    val octoberSplitEnabled = mutableStateOf(false)
    val previousFullSick = mutableStateOf(false)
    val base = mutableStateOf("")
    val shiftPercent = mutableStateOf("")
    val evening = mutableStateOf("")
    val night = mutableStateOf("")
    val weekend = mutableStateOf("")
    val special = mutableStateOf("")
    val major = mutableStateOf("")
    val otRate = mutableStateOf("")
    val other = mutableStateOf("")
    /**
     * The current period counts only when this is on and payout mode is off.
     */
    val calendarSickEnabled = mutableStateOf(false)
    /**
     * These and the other per-hour rates multiply MonthFigures hours; empty or non-numeric text
     * counts as 0.
     */
    val sickDeduct = mutableStateOf("")
    val sickPay = mutableStateOf("")
    val vabDeduct = mutableStateOf("")
    val otherDeduct = mutableStateOf("")
}

/**
 * The simulator for the month shown. In payout mode the settlement month, whose days, OB and sick
 * period count, is the month before; else it is the month itself.
 */
@Composable
fun SalarySimulatorDialog(
    inputs: SalaryInputs,
    month: YearMonth,
    schedule: List<ShiftDay>,
    saved: Map<LocalDate, DayEdit>,
    locale: Locale,
    onDismiss: () -> Unit,
) = with(inputs) {
    val previousMonth = month.minusMonths(1)
    // Only for this one hard-coded month can the October split take the place of the entered
    // previous period.
    val novemberPayout = month == YearMonth.of(2026, 11)
    val payout = payoutMode.value
    // parseAmount ignores spaces and reads "38 059" as 38059. An empty base gives 0.
    val baseAmount = base.value.parseAmount()
    val current = sickPeriod(month, sickStart.value, sickEnd.value, sickPercent.value, fullStart.value, fullEnd.value)
    // Built even when it is not used, so the content can show whether the entry is valid.
    val previousEntered = sickPeriod(previousMonth, previousSickStart.value, previousSickEnd.value, previousSickPercent.value)
    // The October split wins when both switches apply.
    val previous = when {
        novemberPayout && octoberSplitEnabled.value -> octoberSplit(previousMonth)
        previousFullSick.value -> previousEntered
        else -> null
    }
    // Only one period feeds both MonthFigures and the calendar deduction: previous in payout mode,
    // else current, but only when it is enabled.
    val active = if (payout) previous else current?.takeIf { calendarSickEnabled.value }
    val settlement = if (payout) previousMonth else month
    // MonthFigures adds 0.1 × rate for each 6-minute slice. An N shift from Tuesday 22:00 runs 81
    // slices, and 80 of them fall before 06:00 as NIGHT, so that shift gives 8 × the night rate.
    val rates = mapOf(
        Ob.LIGHT to special.value.parseAmount(),
        Ob.WEEKEND to weekend.value.parseAmount(),
        Ob.NIGHT to night.value.parseAmount(),
        Ob.EVENING to evening.value.parseAmount(),
    )
    // In payout mode this takes the previous month's shifts, not those of the month shown.
    val figures = MonthFigures(schedule.filter { YearMonth.from(it.date) == settlement }, saved, active, rates)
    // The shift percent is applied on top of the OB sum, e.g. OB 1 000 at 10 gives 100.
    val obSupplement = figures.ob * shiftPercent.value.parseAmount() / 100
    // The whole base for a full month at 100 %, else base × 12 / 365 per equivalent day.
    val effectiveCalendarDeduction = active?.deduction(baseAmount) ?: 0.0
    // MonthFigures leaves out Sjuk hours on days inside the active period, so those days are not
    // deducted both per day and per hour.
    val deductions = effectiveCalendarDeduction + figures.sick * sickDeduct.value.parseAmount() +
        figures.vab * vabDeduct.value.parseAmount() + figures.otherAbsence * otherDeduct.value.parseAmount()
    val sickCompensation = figures.sick * sickPay.value.parseAmount()
    // Only overtime chosen as Pengar counts, and none in payout mode.
    val overtimePay = if (payout) 0.0 else figures.overtimeCash * otRate.value.parseAmount()
    // The content receives gross as base + OB + supplement + overtime pay + other − deductions +
    // sick compensation.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Stäng") } },
        title = { Text("Lönesimulator") },
        text = {
            SalarySimulatorDialogContent(
                novemberPayout = novemberPayout,
                month = month,
                locale = locale,
                previousMonth = previousMonth,
                previousSickStartState = previousSickStart,
                previousSickEndState = previousSickEnd,
                previousSickPercentState = previousSickPercent,
                prevValid = previousEntered != null,
                previousSickDeduction = previous?.deduction(baseAmount) ?: 0.0,
                octoberPayslip = month == YearMonth.of(2026, 10),
                sickStartState = sickStart,
                sickEndState = sickEnd,
                sickPercentState = sickPercent,
                fullStartState = fullStart,
                fullEndState = fullEnd,
                validSickPeriod = current != null,
                calendarSickDeduction = current?.deduction(baseAmount) ?: 0.0,
                calendarSickEquivalent = current?.equivalents ?: 0.0,
                worked = figures.worked,
                overtime = figures.overtime,
                overtimeCash = figures.overtimeCash,
                sick = figures.sick,
                vab = figures.vab,
                paidLeave = figures.paidLeave,
                otherAbsence = figures.otherAbsence,
                lightDays = figures.lightDays.size,
                lightHours = figures.lightHours,
                payoutOb = figures.ob,
                payoutObSupplement = obSupplement,
                effectiveCalendarDeduction = effectiveCalendarDeduction,
                deductions = deductions,
                sickCompensation = sickCompensation,
                gross = baseAmount + figures.ob + obSupplement + overtimePay + other.value.parseAmount() - deductions + sickCompensation,
                payoutModeState = payoutMode,
                octoberSplitEnabledState = octoberSplitEnabled,
                previousFullSickState = previousFullSick,
                baseState = base,
                shiftPercentState = shiftPercent,
                eveningState = evening,
                nightState = night,
                weekendState = weekend,
                specialState = special,
                majorState = major,
                otRateState = otRate,
                otherState = other,
                calendarSickEnabledState = calendarSickEnabled,
                sickDeductState = sickDeduct,
                sickPayState = sickPay,
                vabDeductState = vabDeduct,
                otherDeductState = otherDeduct,
            )
        },
    )
}
