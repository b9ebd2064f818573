package com.daltaren.ecoghost.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The full token set a palette provides.
 */
data class EcoColors(
    val bg: Color,
    val surface: Color,
    val surface2: Color,
    val text: Color,
    val muted: Color,
    val line: Color,
    val accent: Color,
    val onAccent: Color,
    val accentSoft: Color,
    val income: Color,
    val warning: Color,
    val danger: Color,
    /** Primary background for hero surfaces. */
    val hero: Color,
)
