package com.daltaren.ecoghost.ui.theme

/** Tema elegido en Más: el del sistema, claro u oscuro. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
