/*
 * Converts ISO instants to local dates in the device time zone, and labels dates in short Spanish
 * form relative to today.
 */
package com.daltaren.ecoghost.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Fechas del registro: etiquetas humanas y conversión desde instantes ISO. */
object Dates {
    private val MESES = listOf("ene", "feb", "mar", "abr", "may", "jun",
        "jul", "ago", "sep", "oct", "nov", "dic")
    private val DIAS = listOf("lun", "mar", "mié", "jue", "vie", "sáb", "dom")

    val MESES_LARGOS = listOf("Enero", "Febrero", "Marzo", "Abril", "Mayo",
        "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre")

    fun localDate(iso: String): LocalDate =
        Instant.parse(iso).atZone(ZoneId.systemDefault()).toLocalDate()

    fun label(d: LocalDate, today: LocalDate = LocalDate.now()): String {
        // The day count is positive for past dates, so 0 gives "Hoy" and 1 gives "Ayer"; future
        // dates fall through to the weekday form.
        val dias = ChronoUnit.DAYS.between(d, today)
        return when (dias) {
            0L -> "Hoy"
            1L -> "Ayer"
            else -> {
                // dayOfWeek.value runs from 1 for Monday to 7, matching DIAS; Wednesday 5 March
                // becomes "mié 5 mar", then "Mié 5 mar".
                val texto = "${DIAS[d.dayOfWeek.value - 1]} ${d.dayOfMonth} ${MESES[d.monthValue - 1]}"
                val formateado = texto.replaceFirstChar { it.uppercase() }
                // The year is appended only when it differs from today's year.
                if (d.year == today.year) formateado else "$formateado ${d.year}"
            }
        }
    }
}
