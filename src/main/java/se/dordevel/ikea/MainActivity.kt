/*
 * Shows one month of the bundled schedule, one row per day, with each day's registration saved in
 * SharedPreferences. The schedule is loaded once per activity creation, while the saved days are
 * re-read whenever a revision counter changes. DayDialog and the balance bank bump that counter
 * after they write to prefs, so the rows and dialogs pick up each write on the next recomposition.
 * The simulator gets the month shown, the schedule and the saved map, and computes from them in
 * memory only.
 */
package se.dordevel.ikea

import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

/** The green of the balance bank's current balance. */
val Forest = Color(0xFF2E7D32)

/**
 * Swedish month and weekday names, and the decimal comma the dialogs show, e.g. 8,1.
 */
private val swedish = Locale.forLanguageTag("sv-SE")
/**
 * Menu order for the day dialog. Arbete is the default and the only kind that takes no absence
 * hours. MonthFigures and the bank compare these exact strings, so a renamed kind stops counting
 * there.
 */
private val dayKinds = listOf("Arbete", "Sjuk", "VAB", "Semester", "ATK", "Komp", "Övrig frånvaro")
/**
 * Row headings such as "tors 3", which the tests use to find a row.
 */
private val rowDate = DateTimeFormatter.ofPattern("EEE d", swedish)

/** The start: a month of the schedule, the day dialog, the balance bank and the simulator. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same prefs file that the tests open to seed a stored day.
        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        // Read once here and passed down; MonthScreen never reloads it.
        val schedule = loadSchedule()
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) { MonthScreen(prefs, schedule) }
            }
        }
    }
}

/**
 * Holds all screen state. The simulator inputs are remembered here, not inside the dialog, so
 * typed values survive closing and reopening the simulator.
 */
@Composable
private fun MonthScreen(prefs: SharedPreferences, schedule: List<ShiftDay>) {
    // The screen always opens on the current month, which is why the tests' showMonth counts its
    // steps from YearMonth.now().
    var month by remember { mutableStateOf(YearMonth.now()) }
    // Read where prefs are read, so that each write shows at once.
    val revision = remember { mutableIntStateOf(0) }
    // savedDays scans every prefs entry, so it is re-run only when revision changes. Any path that
    // writes prefs must bump revision, or the rows keep showing old data.
    val saved = remember(revision.intValue) { prefs.savedDays() }
    // Holds the tapped ShiftDay rather than a flag, so the dialog knows which date to save and
    // which shift limits its hours.
    var openDay by remember { mutableStateOf<ShiftDay?>(null) }
    var bankOpen by remember { mutableStateOf(false) }
    var simulatorOpen by remember { mutableStateOf(false) }
    val salaryInputs = remember { SalaryInputs() }
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Steps one month back; › below steps forward. The tests press these exact texts.
            TextButton({ month = month.minusMonths(1) }) { Text("‹") }
            Text(
                "${month.month.getDisplayName(TextStyle.FULL, swedish)} ${month.year}",
                Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            TextButton({ month = month.plusMonths(1) }) { Text("›") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button({ bankOpen = true }) { Text("Saldobank") }
            Button({ simulatorOpen = true }) { Text("Lönesimulator") }
        }
        // Filters the whole schedule on each recomposition. A month with no line in schedule.txt
        // gives an empty list and the text below.
        val days = schedule.filter { YearMonth.from(it.date) == month }
        if (days.isEmpty()) Text("Inget schema för månaden.")
        days.forEach { day ->
            HorizontalDivider()
            Column(Modifier.fillMaxWidth().clickable { openDay = day }.padding(vertical = 6.dp)) {
                Text(rowDate.format(day.date), style = MaterialTheme.typography.titleSmall)
                // An unknown shift code falls back to its raw letter.
                Text((labels[day.shift] ?: day.shift) + if (day.yellow) " (gul dag)" else "")
                // Only dates that have a saved registration get a third line.
                saved[day.date]?.let { Text(describe(it), style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
    // Bank writes bump the same counter, so the main screen reads prefs again.
    if (bankOpen) BalanceBankDialog(prefs, saved, onChanged = { revision.intValue++ }) { bankOpen = false }
    // The simulator gets the saved map as of this recomposition and reads no prefs itself.
    if (simulatorOpen) SalarySimulatorDialog(salaryInputs, month, schedule, saved, swedish) { simulatorOpen = false }
    // saved[day.date] is null for a day never saved, and DayDialog then starts from Arbete.
    openDay?.let { day ->
        DayDialog(day, saved[day.date], onDismiss = { openDay = null }) { edit ->
            prefs.saveDay(day.date, edit)
            // Bumped after the commit, so the remembered map is re-read and includes the new day.
            revision.intValue++
            openDay = null
        }
    }
}

/**
 * The ATK/komp bank of one category at a time, from the same prefs as the days. Its own prefs are
 * read where localRevision is read, so each write in BalanceBankDialogContent shows at once;
 * onChanged has the main screen read its prefs again too.
 */
@Composable
private fun BalanceBankDialog(
    prefs: SharedPreferences,
    saved: Map<LocalDate, DayEdit>,
    onChanged: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Each time the dialog opens it starts on ATK, because this state is created with the dialog.
    val category = remember { mutableStateOf("ATK") }
    // Per-category prefs prefix, e.g. bank_ATK, followed by _opening or _history.
    val key = "bank_" + category.value
    val localRevision = remember { mutableIntStateOf(0) }
    // Read only to subscribe. When the content bumps the counter, this function recomposes and
    // re-runs the prefs reads below.
    localRevision.intValue
    val storedOpening = prefs.getString(key + "_opening", null)
    // Keyed by key, so switching category reloads the field from that category's stored opening. A
    // stored point is shown as a comma, and a missing opening shows 0.
    val openingInput = remember(key) { mutableStateOf((storedOpening ?: "0").replace('.', ',')) }
    // One history entry per line. Blank lines are dropped, so a missing value gives an empty list.
    val history = (prefs.getString(key + "_history", "") ?: "").lines().filter { it.isNotBlank() }
    // Not keyed by category, so half-typed adjustment text stays when the category changes.
    val adjustment = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val adjustmentParsed = adjustment.value.parseNumberOrNull()
    // The opening parses the stored value, with 0 when it is missing or not a number. manualTotal
    // sums the second '|' field of each history line. taken sums the absence hours of every saved
    // day of this kind, in any month. In the bank test, an opening of 10 plus an adjustment of 4,
    // less 6 h of ATK taken, shows 8,0. An adjustment counts as valid only when it is a number
    // other than 0.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Stäng") } },
        title = { Text("Saldobank") },
        text = {
            BalanceBankDialogContent(
                opening = storedOpening?.parseNumberOrNull() ?: 0.0,
                manualTotal = history.sumOf { it.split("|").getOrElse(1) { "" }.parseNumberOrNull() ?: 0.0 },
                taken = saved.values.filter { it.kind == category.value }.sumOf { it.absenceHours.parseNumberOrNull() ?: 0.0 },
                validOpening = openingInput.value.parseNumberOrNull() != null,
                openingInput = openingInput,
                prefs = prefs,
                key = key,
                onChanged = onChanged,
                adjustment = adjustment,
                description = description,
                validAdjustment = adjustmentParsed != null && adjustmentParsed != 0.0,
                history = history,
                category = category,
                locale = swedish,
                localRevision = localRevision,
            ).invoke()
        },
    )
}

/** The saved registration as the day's row shows it. */
private fun describe(edit: DayEdit): String = buildList {
    // Absence hours are blank for Arbete, because DayDialog saves them empty for that kind.
    add(if (edit.absenceHours.isBlank()) edit.kind else "${edit.kind} ${edit.absenceHours} h")
    // Hours are shown as typed, e.g. "Övertid 1,5 h (Facklig, Komp)".
    if (edit.overtime.isNotBlank()) add("Övertid ${edit.overtime} h (${edit.otType}, ${edit.otPay})")
    if (edit.note.isNotBlank()) add(edit.note)
}.joinToString(" · ")

/**
 * Edits one day. Nothing is written until Spara hands a new DayEdit to onSave.
 */
@Composable
private fun DayDialog(day: ShiftDay, saved: DayEdit?, onDismiss: () -> Unit, onSave: (DayEdit) -> Unit) {
    // A day with no saved entry starts as Arbete, with every other field at DayEdit's defaults.
    val edit = saved ?: DayEdit("Arbete", "", "")
    // remember has no keys, so these states take edit's values only on entry. That holds because
    // MonthScreen removes the dialog whenever openDay turns null.
    val kind = remember { mutableStateOf(edit.kind) }
    val absenceHours = remember { mutableStateOf(edit.absenceHours) }
    val overtime = remember { mutableStateOf(edit.overtime) }
    val note = remember { mutableStateOf(edit.note) }
    val otType = remember { mutableStateOf(edit.otType) }
    val otPay = remember { mutableStateOf(edit.otPay) }
    // The scheduled hours cap absence: 8.1 for a day with an F, E or N shift that is not yellow,
    // else 0. On a free or yellow day no absence value passes the check below.
    val scheduledHours = if (day.shift in shiftStarts && !day.yellow) SHIFT_HOURS else 0.0
    val isHourlyAbsence = kind.value != "Arbete"
    val absenceParsed = absenceHours.value.parseNumberOrNull()
    // e.g. VAB with 8,2 fails against 8.1, while 8,1 passes. Arbete always passes.
    val absenceValid = !isHourlyAbsence || absenceParsed != null && absenceParsed > 0.0 && absenceParsed <= scheduledHours
    val otParsed = overtime.value.parseNumberOrNull()
    // Empty overtime passes; otherwise the value must be from 0 to 24 inclusive, so 24,5 disables
    // Spara.
    val overtimeValid = overtime.value.isEmpty() || otParsed != null && otParsed in 0.0..24.0
    // The note is trimmed, '|' becomes '/' and newlines become spaces. saveDay joins the fields
    // with '|' on one line, so a stray bar would shift every later field when read back. Absence
    // hours and type are saved blank for Arbete.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(
                        DayEdit(
                            kind.value,
                            overtime.value,
                            note.value.trim().replace("|", "/").replace("\n", " "),
                            if (isHourlyAbsence) absenceHours.value else "",
                            if (isHourlyAbsence) kind.value else "",
                            otType.value,
                            otPay.value,
                        )
                    )
                },
                enabled = absenceValid && overtimeValid,
            ) { Text("Spara") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Avbryt") } },
        title = { Text(day.date.toString()) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The content edits these MutableStates in place; validity is recomputed here on
                // each change.
                WageDayColumnContent(
                    day, isHourlyAbsence, absenceValid, absenceHours, absenceParsed, swedish, scheduledHours,
                    overtimeValid, overtime, otParsed, note, kind, dayKinds, otType, otPay
                )
            }
        },
    )
}
