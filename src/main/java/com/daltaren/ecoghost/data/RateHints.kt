package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.RateSuggestionDto
import com.daltaren.ecoghost.data.net.SuggestedRateDto
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Cálculo de las pistas sobre una línea de cambio de divisa, a partir de las tasas
 * sugeridas y de lo que ya se ha escrito en la línea.
 */
object RateHints {

    /**
     * La pista entera de una línea de cambio de divisa. null si falta dato o es la misma
     * moneda.
     */
    fun exchange(
        from: String,
        to: String,
        s: RateSuggestionDto?,
        amount: Long,
        toAmount: Long,
        day: LocalDate,
    ): RateHint? {
        if (s == null || from == to) return null
        // MN no está en la lista de tasas: vale 1
        val fromCup = if (from == "MN")
            null
        else
            s.rates[from] ?: return null
        val toCup = if (to == "MN")
            null
        else
            s.rates[to] ?: return null
        // cuántas del destino vale una de origen
        val cupPer = (fromCup?.value ?: 1.0) / (toCup?.value ?: 1.0)

        // Only non-MN rates carry a day and a source. Since from differs from to, at least one is
        // present, so minOf never gets an empty list.
        val stamped = listOfNotNull(fromCup, toCup)
        val earliest = stamped.minOf { it.day }
        // One manual rate is enough to label the whole quote as manual.
        val manual = stamped.any { it.source == "MANUAL" }
        val mmdd = LocalDate.parse(earliest).let { "%02d/%02d".format(it.dayOfMonth, it.monthValue) }
        val market = (if (manual) "Tasa del " else "elTOQUE ") + mmdd +
            (if (LocalDate.parse(earliest).isBefore(day)) " (la última)" else "") +
            (if (manual) ", puesta a mano" else "")

        // El tuyo + la diferencia en % con la tasa de mercado
        val mine = if (amount > 0 && toAmount > 0) {
            val theirRate = toAmount.toDouble() / amount
            // Gap to market: 100 USD to 32500 MN at 330 gives 32500 / 33000 - 1 ≈ -1.5 %, shown as
            // 1,5 % menos.
            val diff = toAmount.toDouble() / (amount * cupPer) - 1.0
            val pct = when {
                // Below 0.05 % the gap would round to 0,0, so it reads as equal.
                abs(diff) < 0.0005 -> "igual"
                else -> "${(abs(diff) * 1000).roundToLong() / 10}," +
                    "${(abs(diff) * 1000).roundToLong() % 10} % " +
                    if (diff > 0) "más" else "menos"
            }
            "el tuyo: ${exquote(from, to, theirRate)} · $pct"
        } else null

        // Destino sugerido con la tasa del día, si ya hay origen
        val suggested = if (amount > 0) {
            (amount * cupPer).roundToLong().takeIf { it > 0 && it != toAmount }
        } else null

        return RateHint("$market: ${exquote(from, to, cupPer)}", mine, suggested)
    }

    /** Cotización legible: siempre 1 unidad de la moneda que vale más. */
    private fun exquote(from: String, to: String, cupPer: Double): String =
        if (cupPer >= 1.0)
            "1 $from = ${Money.format((cupPer * 100).roundToLong())} $to"
        else
            "1 $to = ${Money.format((100 / cupPer).roundToLong())} $from"
}
