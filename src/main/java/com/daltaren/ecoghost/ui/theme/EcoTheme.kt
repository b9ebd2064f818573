/*
 * Builds the app's light and dark palettes and applies them. EcoTheme picks a palette from the
 * ThemeMode and maps some of its colours onto a Material colour scheme. It puts the Manrope font
 * into most Material text styles. It also provides the whole palette through LocalEco, so
 * composables can read colours that have no Material slot.
 */
package com.daltaren.ecoghost.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.daltaren.ecoghost.R

/**
 * Light palette. OrgsTest compares its muted colour with the colour text is drawn in.
 */
val LightEco = EcoColors(
    bg = Color(0xFFF6F4EE),
    surface = Color(0xFFFFFFFF),
    surface2 = Color(0xFFEFECE4),
    text = Color(0xFF1C1B18),
    muted = Color(0xFF6B6860),
    line = Color(0xFFE2DED4),
    accent = Color(0xFF1B4332),
    onAccent = Color(0xFFFFFFFF),
    accentSoft = Color(0xFFDCEBE2),
    income = Color(0xFF2E7D32),
    warning = Color(0xFFB26A00),
    danger = Color(0xFFC62828),
    hero = Color(0xFF1B4332),
)

/**
 * Has the same fields as LightEco. Here hero has the same value as accentSoft, while in LightEco
 * hero matches accent.
 */
val DarkEco = EcoColors(
    bg = Color(0xFF12140F),
    surface = Color(0xFF1C1F19),
    surface2 = Color(0xFF262A22),
    text = Color(0xFFEDEBE4),
    muted = Color(0xFFA3A096),
    line = Color(0xFF33372E),
    accent = Color(0xFF7CC49A),
    onAccent = Color(0xFF0B1F14),
    accentSoft = Color(0xFF22382B),
    income = Color(0xFF81C784),
    warning = Color(0xFFFFB74D),
    danger = Color(0xFFEF9A9A),
    hero = Color(0xFF22382B),
)

/**
 * A static local: changing the provided value recomposes everything under the provider. LightEco
 * is what a read outside EcoTheme gets.
 */
val LocalEco = staticCompositionLocalOf { LightEco }

/**
 * A single Font entry, so every style given this family resolves against this one resource.
 */
private val Manrope = FontFamily(Font(R.font.manrope))

/** Paleta y tipografía de la app; [themeMode] SYSTEM sigue al teléfono. */
@Composable
fun EcoTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // SYSTEM is read again on each recomposition, so the theme follows the phone's dark mode while
    // the app runs.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val eco = if (dark) DarkEco else LightEco
    // Starts from Material's default light or dark scheme, so the slots not overridden here keep
    // Material's values for that mode.
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = eco.accent,
        onPrimary = eco.onAccent,
        background = eco.bg,
        surface = eco.surface,
        onBackground = eco.text,
        onSurface = eco.text,
        error = eco.danger,
    )
    val base = Typography()
    // Eleven of the fifteen Material styles get Manrope. displayMedium, displaySmall,
    // headlineLarge and headlineSmall keep the default family.
    val typography = base.copy(
        displayLarge = base.displayLarge.manrope(),
        headlineMedium = base.headlineMedium.manrope(),
        titleLarge = base.titleLarge.manrope(),
        titleMedium = base.titleMedium.manrope(),
        titleSmall = base.titleSmall.manrope(),
        bodyLarge = base.bodyLarge.manrope(),
        bodyMedium = base.bodyMedium.manrope(),
        bodySmall = base.bodySmall.manrope(),
        labelLarge = base.labelLarge.manrope(),
        labelMedium = base.labelMedium.manrope(),
        labelSmall = base.labelSmall.manrope(),
    )
    // Both the palette and the scheme come from the same dark flag, so content never mixes the two
    // modes.
    CompositionLocalProvider(LocalEco provides eco) {
        MaterialTheme(colorScheme = scheme, typography = typography, content = content)
    }
}

/**
 * Copies the style with only the family replaced, so the Material size, weight and spacing stay.
 */
private fun TextStyle.manrope() = copy(fontFamily = Manrope)
