package com.daltaren.ecoghost.ui.entry

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.daltaren.ecoghost.data.Money
import com.daltaren.ecoghost.ui.theme.EcoColors

/**
 * Shows amount formatted by Money.format in the given currency, prefixed with "Usar: ", in the
 * accent colour.
 */
private class RateHintLinesUsageLabel(
    private val amount: Long,
    private val currency: String,
    private val colors: EcoColors,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            "Usar: " + Money.format(amount, currency),
            color = colors.accent,
            style = MaterialTheme.typography.labelLarge,
        )
    }

}
