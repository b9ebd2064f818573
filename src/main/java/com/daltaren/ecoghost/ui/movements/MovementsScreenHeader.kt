/*
 * Draws the heading of the movements list as the text "Movimientos" in the theme's medium headline
 * style.
 */
package com.daltaren.ecoghost.ui.movements

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * It extends LazyItemScope, so it can only be called inside an item block of a lazy list.
 */
@Composable
internal fun LazyItemScope.MovementsScreenHeader() {
    Text(
        text = "Movimientos",
        style = MaterialTheme.typography.headlineMedium,
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
    )
}
