/*
 * Two Compose fields whose values all live with the caller: a single-line decimal field for one
 * simulator number, and a read-only field that anchors a menu for the day's kind. Neither holds
 * state of its own. The menu writes its choice straight into the caller's kind, expanded and
 * absenceHours states.
 */
package se.dordevel.ikea

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/** One number field of the salary simulator. */
@Composable
fun SalaryInputField(label: String, value: String, onValueChange: (String) -> Unit) {
    // Whatever text is typed is passed on unchanged, because the decimal keyboard only limits the
    // keys offered. The simulator later reads these texts with parseAmount, which treats text that
    // is no number as 0.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * The day's kind as a read-only field with its menu. Picking a kind clears absenceHours, so hours
 * entered for one kind never carry over to another.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.WageDayDropdownField(
    kind: MutableState<String>,
    expanded: MutableState<Boolean>,
    options: List<String>,
    absenceHours: MutableState<String>
) {
    // readOnly and the empty onValueChange leave the menu below as the only way to change kind.
    // menuAnchor makes this field the anchor that the menu is placed against inside the enclosing
    // box.
    OutlinedTextField(
        value = kind.value,
        onValueChange = {},
        readOnly = true,
        label = { Text("Typ av dag") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded.value) },
        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
    )
    // Dismissing the menu only closes it, so kind and absenceHours stay as they were.
    ExposedDropdownMenu(expanded.value, { expanded.value = false }) {
        // The clear also runs when the kind already chosen is picked again, so reselecting a kind
        // empties its hours too.
        options.forEach { option ->
            DropdownMenuItem(
                text = { Text(option) },
                onClick = {
                    kind.value = option
                    expanded.value = false
                    absenceHours.value = ""
                }
            )
        }
    }
}
