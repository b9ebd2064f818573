/*
 * Builds a text button that runs the given callback on click and shows the see-all label as its
 * content.
 */
package com.daltaren.ecoghost.ui.home

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import com.daltaren.ecoghost.ui.theme.EcoColors

internal class HomeContentSeeAllButton(
  private val onSeeAll: () -> Unit,
  private val colors: EcoColors,
) {
  @Composable
  fun invoke() {
        TextButton(onClick = onSeeAll) {
          // The button's RowScope is passed on to the label.
          HomeContentSeeAllLabel(colors).invoke(this)
        }
  }
}
