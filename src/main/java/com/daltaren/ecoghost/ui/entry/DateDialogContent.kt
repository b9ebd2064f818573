/*
 * Supplies the confirm button for a date-picker dialog: on tap it turns the picker's selected
 * epoch milliseconds into a LocalDate and passes it to onPick, or calls onDismiss when no date is
 * selected.
 */
package com.daltaren.ecoghost.ui.entry

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.daltaren.ecoghost.ui.theme.EcoColors
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

private class DateDialogContent(
    val state: DatePickerState,
    val onPick: (LocalDate) -> Unit,
    val onDismiss: () -> Unit,
    val colors: EcoColors
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        TextButton(onClick = {
            val m = state.selectedDateMillis
            if (m != null) {
                // The picker holds the chosen day as milliseconds at UTC midnight, so converting
                // at UTC keeps that calendar day; a zone west of UTC would turn it into the
                // previous day.
                onPick(Instant.ofEpochMilli(m).atZone(ZoneOffset.UTC).toLocalDate())
            } else {
                onDismiss()
            }
        }) { Text("Aceptar", color = colors.accent) }
    }
}
