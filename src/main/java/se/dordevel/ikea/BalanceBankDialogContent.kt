/*
 * Renders the body of a dialog for viewing and editing an hours balance kept in SharedPreferences
 * under keys built from the key prefix. The class is itself a composable lambda: the caller passes
 * in the computed figures, validity flags and the MutableState holders behind the text fields, and
 * invoke draws them. Each save or delete action writes to prefs with commit, then increments
 * localRevision and calls onChanged, always in that order. History is one newline-joined string of
 * date|hours|text entries; saving appends an entry and deleting rewrites the whole string.
 */
package se.dordevel.ikea

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.util.Locale

/**
 * The opening, manualTotal, taken and history values and both validity flags come from the caller
 * as fixed values, and nothing here rereads prefs to refresh them, so the figures shown change
 * only when the caller builds the content again.
 */
class BalanceBankDialogContent(
    private val opening: Double,
    private val manualTotal: Double,
    private val taken: Double,
    private val validOpening: Boolean,
    private val openingInput: MutableState<String>,
    private val prefs: SharedPreferences,
    private val key: String,
    private val onChanged: () -> Unit,
    private val adjustment: MutableState<String>,
    private val description: MutableState<String>,
    private val validAdjustment: Boolean,
    private val history: List<String>,
    private val category: MutableState<String>,
    private val locale: Locale,
    private val localRevision: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The Column scrolls because the history list below has no length limit, and the
        // remembered state keeps the scroll position across recompositions.
        val scroll = rememberScrollState()
        Column(
            modifier = Modifier.verticalScroll(scroll),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected only when category equals its label exactly; clicking writes
                // that label into category, and nothing else in this class reads category.
                listOf("ATK", "Komp").forEach { label ->
                    FilterChip(selected = category.value == label, onClick = { category.value = label }, label = { Text(label) })
                }
            }
            // For example, opening 10, manualTotal 4 and taken 6.5 give 10 + 4 − 6.5 = 7.5; a
            // result below zero brings up the warning at the end.
            val current = opening + manualTotal - taken
            Text("Aktuellt saldo: ${formatHours(locale, current)} timmar", style = MaterialTheme.typography.titleMedium, color = Forest)
            Text("Ingående ${formatHours(locale, opening)} h + manuellt ${formatHours(locale, manualTotal)} h − kalenderuttag ${formatHours(locale, taken)} h", style = MaterialTheme.typography.bodySmall)
            Text("Kalenderuttag räknas från registrerade ATK-/komptimmar i inläst schema. Ingen automatisk intjäning beräknas.", style = MaterialTheme.typography.bodySmall)

            OutlinedTextField(
                value = openingInput.value,
                onValueChange = { openingInput.value = it },
                label = {

                    Text(
                        "Ingående saldo",
                    )
                },
                isError = !validOpening,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Commas become dots before storing, so an input of "7,5" is saved as "7.5"; the
            // button is enabled only when the caller reports validOpening.
            OutlinedButton(
                onClick = {
                    prefs
                        .edit()
                        .putString(
                            key + "_opening",
                            openingInput.value.replace(',', '.')
                        ).commit()
                    localRevision.intValue++
                    onChanged()
                },
                enabled = validOpening,
            ) {




                Text(
                    "Spara ingående saldo",
                )
            }
            HorizontalDivider()
            Text("Manuell korrigering / intjäning", fontWeight = FontWeight.SemiBold)
            // This field never shows an error state itself; instead the save button below is
            // enabled only when validAdjustment is true.
            OutlinedTextField(
                value = adjustment.value,
                onValueChange = { adjustment.value = it },
                label = {

                    Text(
                        "Ändring i timmar, t.ex. 4 eller -2,5",
                    )
                },
                isError = false,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = description.value,
                onValueChange = { description.value = it },
                label = { Text("Beskrivning") },
                isError = false,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Pipes in the description become slashes and newlines become spaces, so each entry
            // stays on one line with its three pipe-separated fields intact; an adjustment of
            // "-2,5" with "Möte | extra" is stored as today's ISO date, then "-2.5", then "Möte /
            // extra". The entry is appended after a newline unless the stored history is blank,
            // and the fields are cleared only after the commit.
            Button(
                onClick = {
                    val text = description.value.trim().replace("|", "/").replace("\n", " ")
                    val today = LocalDate.now()
                    val entry =
                        "$today|${
                            adjustment.value.replace(
                                ',',
                                '.'
                            )
                        }|$text"
                    val old = prefs.getString(key + "_history", "") ?: ""
                    prefs
                        .edit()
                        .putString(key + "_history", if (old.isBlank()) entry else old + "\n" + entry).commit()
                    adjustment.value = ""
                    description.value = ""
                    localRevision.intValue++
                    onChanged()
                },
                enabled = validAdjustment,
            ) {




                Text(
                    "Spara saldoändring",
                )
            }
            Text("Historik (senaste först)", fontWeight = FontWeight.SemiBold)
            if (history.isEmpty()) Text("Inga manuella poster ännu.")
            // Entries are shown in reverse order, so the newest appended entry comes first, and
            // iReversed counts from that end.
            history.asReversed().forEachIndexed { iReversed, line ->
                val parts = line.split("|", limit = 3)
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "${parts.getOrElse(0) { "" }}: ${parts.getOrElse(1) { "" }} h\n${parts.getOrElse(2) { "" }}",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall
                    )
                    TextButton(
                        onClick = {
                            // The list is shown newest first; map back to the stored index.
                            val newHistory =
                                history.toMutableList().also {
                                    // With three entries, the second row shown has iReversed 1 and
                                    // removes stored index 2 − 1 = 1. The removal works on the
                                    // history list passed in, not on a fresh read of prefs, and
                                    // the result is joined back with newlines and replaces the
                                    // whole stored value.
                                    it.removeAt(history.lastIndex - iReversed)
                                }
                            prefs
                                .edit()
                                .putString(key + "_history", newHistory.joinToString("\n")).commit()
                            localRevision.intValue++
                            onChanged()
                        },
                    ) {



                    Text(
                            "Radera",
                        )
                    }
                }
            }
            // Only a strictly negative balance is flagged; a balance of exactly zero shows no
            // warning.
            if (current < 0) Text("Obs! Negativt saldo. Kontrollera ingående saldo och registrerade uttag.", color = MaterialTheme.colorScheme.error)
        }
    }
}
