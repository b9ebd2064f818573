/*
 * Draws the fixed Spanish see-all caption in the accent colour with the theme's labelMedium style;
 * the see-all button places it inside its TextButton.
 */
package com.daltaren.ecoghost.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.daltaren.ecoghost.ui.theme.EcoColors

internal class HomeContentSeeAllLabel(private val colors: EcoColors) {
  @Composable
  fun invoke(scope: RowScope) {
    Text(text = "Ver todos", color = colors.accent, style = MaterialTheme.typography.labelMedium)
  }
}
