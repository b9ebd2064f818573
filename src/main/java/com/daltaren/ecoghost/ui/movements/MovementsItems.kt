/*
 * Small composables the movements list uses as its items: a day header, one movement row, a
 * loading spinner and an empty message. Each takes the theme colors as a parameter instead of
 * reading them itself.
 */
package com.daltaren.ecoghost.ui.movements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltaren.ecoghost.data.Dates
import com.daltaren.ecoghost.data.Movement
import com.daltaren.ecoghost.ui.common.MovementRow
import com.daltaren.ecoghost.ui.theme.EcoColors
import java.time.LocalDate

/** Cabecera del día: "Hoy", "Ayer" o la fecha. */
@Composable
internal fun DateHeader(date: LocalDate, colors: EcoColors) {
    // Dates.label picks the text for the given day.
    Text(
        Dates.label(date),
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
        color = colors.muted,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Un movimiento, con su equivalente de mercado si la valoración está activa. */
@Composable
internal fun MovementItem(m: Movement, vm: MovementsViewModel, colors: EcoColors) {
    // Reads vm.reportCurrency on each composition and passes it as marketCurrency, so every row
    // composed together uses the same value.
    MovementRow(m, marketCurrency = vm.reportCurrency)
}

@Composable
internal fun LoadingItem(colors: EcoColors) {
    // Filling the width lets the spinner sit centred across the list.
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = colors.accent)
    }
}

@Composable
internal fun EmptyItem(colors: EcoColors) {
    // Full width with tall vertical padding, so the message stands alone where the rows would be.
    Text(
        "Todavía no hay movimientos.",
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        color = colors.muted,
        style = MaterialTheme.typography.bodyMedium,
    )
}
