package com.daltaren.ecoghost.ui.theme

import androidx.compose.runtime.Composable

/** Access to the current theme colors from composables: `Eco.colors.accent`. */
object Eco {
    val colors: EcoColors
        /**
         * The getter is composable, so colors can only be read during composition.
         */
        @Composable
        get() = LocalEco.current
}
