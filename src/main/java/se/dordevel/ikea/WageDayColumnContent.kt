/*
 * Renders the editable form for one wage day in Compose. It shows the day's scheduled shift and a
 * dropdown box wrapping WageDayDropdownField, then an absence-hours field when isHourlyAbsence is
 * set, an overtime field with type and pay chips, and a note field. Every input value is a
 * MutableState owned by the caller, and the caller also supplies the parsed numbers and validity
 * flags. This composable only writes raw text back and shows hints or errors from what it
 * receives, so parsing and range checks happen elsewhere.
 */
package se.dordevel.ikea

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WageDayColumnContent(
    day: ShiftDay,
    isHourlyAbsence: Boolean,
    absenceValid: Boolean,
    absenceHours: MutableState<String>,
    absenceParsed: Double?,
    swedish: Locale,
    scheduledHours: Double,
    overtimeValid: Boolean,
    overtime: MutableState<String>,
    otParsed: Double?,
    note: MutableState<String>,
    kind: MutableState<String>,
    options: List<String>,
    otType: MutableState<String>,
    otPay: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Falls back to the raw shift value when labels has no entry for it.
        Text("Ordinarie schema: ${labels[day.shift] ?: day.shift}")
        Text("Registrera dagen", fontWeight = FontWeight.SemiBold)
        // The menu's open state is remembered locally, so it survives recomposition but never
        // reaches the caller.
        val expanded = remember { mutableStateOf(false) }
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = { expanded.value = it }
        ) {
            WageDayDropdownField(kind, expanded, options, absenceHours)
        }
        if (isHourlyAbsence) {
            // The filter keeps only digits, comma and period, so typing "7,5 h" stores "7,5". It
            // still lets through strings like "1.2.3", which the caller's parsing must reject.
            OutlinedTextField(
                value = absenceHours.value,
                onValueChange = { value ->
                    absenceHours.value = value.filter { it.isDigit() || it == ',' || it == '.' }
                },
                label = { Text("Frånvarande timmar") },
                isError = !absenceValid,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            // Worked time is the scheduled hours minus the absence, floored at zero. For example,
            // 8.0 scheduled and 2.5 absent shows "5,5 tim av 8,0", because the Swedish locale
            // formats with a decimal comma.
            if (absenceValid && absenceParsed != null) {
                val worked = (scheduledHours - absenceParsed).coerceAtLeast(0.0)
                Text(
                    "Arbetad tid: ${String.format(swedish, "%.1f", worked)} tim av ${String.format(swedish, "%.1f", scheduledHours)} schemalagda.",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The message states a range of above 0 and at most the scheduled hours. Whether input
            // fits is decided only by the caller's absenceValid flag.
            if (!absenceValid) {
                Text("Ange mer än 0 och högst ${String.format(swedish, "%.1f", scheduledHours)} timmar (schemalagt pass).", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
        OutlinedTextField(
            value = overtime.value,
            onValueChange = { value ->
                overtime.value = value.filter { it.isDigit() || it == ',' || it == '.' }
            },
            label = { Text("Övertid") },
            isError = !overtimeValid,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.fillMaxWidth()
        )
        // The chips appear only for a positive parsed overtime. Zero, blank or unparsable input
        // hides them, but otType and otPay keep whatever values they already hold.
        if (otParsed != null && otParsed > 0.0) {
            Text("Typ av övertid", fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // A chip shows as selected only when the stored string equals its literal label.
                // Any other otType value leaves both chips unselected until one is clicked.
                listOf("Vanlig", "Facklig").forEach {
                    FilterChip(
                        selected = otType.value == it,
                        onClick = { otType.value = it },
                        label = { Text(it, maxLines = 1, softWrap = false) }
                    )
                }
            }
            Text("Ersättningsform", fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                listOf("Pengar", "Komp").forEach {
                    FilterChip(
                        selected = otPay.value == it,
                        onClick = { otPay.value = it },
                        label = { Text(it, maxLines = 1, softWrap = false) }
                    )
                }
            }
            // Tells the user that comp-paid overtime counts as worked hours but is not added to
            // the comp bank automatically.
            Text("ÖT-komp registreras som arbetade timmar, men tillgodoräknas inte automatiskt i kompbanken innan avtalsreglerna är verifierade.", style = MaterialTheme.typography.bodySmall)
        }
        // The 0 to 24 range is only shown here as text; overtimeValid is computed by the caller.
        if (!overtimeValid) {
            Text("Ange mellan 0 och 24 timmar.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // The note is stored exactly as typed, with no filtering, and the field shows up to two
        // lines.
        OutlinedTextField(note.value, { note.value = it }, label = { Text("Notering") }, maxLines = 2, modifier = Modifier.fillMaxWidth())
        }
}
