/*
 * Wraps a plain composable so it fits where FlowRow-scoped content is expected, calling it when
 * invoked.
 */
package com.daltaren.ecoghost.ui.entry

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

private class ChipRowContent(
    val content: @Composable () -> Unit
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(scope: FlowRowScope) {
        content()
    }
}
