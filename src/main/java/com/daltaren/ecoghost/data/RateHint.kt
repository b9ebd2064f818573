package com.daltaren.ecoghost.data

/**
 * Pista sobre una línea de cambio de divisa, calculada a partir de las tasas sugeridas
 * por la plataforma y de lo que ya tiene la línea.
 */
data class RateHint(
    /** "elTOQUE 04/07 (la última): 1 USD = 330,00 MN", o "Tasa del 04/07, puesta a mano: …". */
    val market: String,
    /** "el tuyo: 1 USD = 325,00 MN · 1,5 % menos", si la línea tiene ya cantidades. */
    val mine: String?,
    /** Destino sugerido con la tasa del día, si el usuario puso origen. */
    val suggested: Long?,
)
