package com.daltaren.ecoghost.data

import java.time.LocalDate

/** Movimiento tal como lo muestra la plataforma. */
data class Movement(
    val id: String,
    val date: LocalDate,
    val description: String,
    val type: String,
    val amount: Long,
    val currency: String,
    val accountName: String,
    val categoryName: String?,
    val categoryIcon: String?,
    val categoryColor: String?,
    // Solo en transferencias: cuenta destino, cuánto entró en ella y en qué moneda.
    val toAccountName: String? = null,
    val toAmount: Long? = null,
    val toCurrency: String? = null,
    // Lo apuntó el bot de Telegram.
    val viaTelegram: Boolean = false,
    val status: String = "APPROVED",
    // Valoración del movimiento a tasa de mercado y el estado de esa valoración.
    val marketAmount: Long? = null,
    val valuationStatus: String? = null,
)
