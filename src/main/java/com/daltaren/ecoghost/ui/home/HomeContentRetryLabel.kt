/*
 * Draws the fixed Spanish retry caption in the theme's accent colour, callable from any row-scoped
 * content lambda.
 */
package com.daltaren.ecoghost.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.daltaren.ecoghost.ui.theme.EcoColors

internal class HomeContentRetryLabel(private val colors: EcoColors) {
  @Composable
  fun invoke(scope: RowScope) {
    Text(text = "Reintentar", color = colors.accent)
  }
}
