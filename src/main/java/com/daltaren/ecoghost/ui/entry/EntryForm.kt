package com.daltaren.ecoghost.ui.entry

import com.daltaren.ecoghost.data.AmountInput
import com.daltaren.ecoghost.data.Draft
import com.daltaren.ecoghost.data.EntryType
import java.time.LocalDate

/** Estado de la hoja "Anotar". Los montos son el texto del teclado propio (AmountInput). */
data class EntryForm(
    val type: EntryType = EntryType.EXPENSE,
    val amount: String = "",
    val toAmount: String = "",
    /** El teclado escribe en el monto "recibes" del cambio de divisa. */
    val typingTo: Boolean = false,
    val accountId: String? = null,
    val toAccountId: String? = null,
    val categoryId: String? = null,
    val description: String = "",
    val date: LocalDate = LocalDate.now(),
    val showNotes: Boolean = false,
    val notes: String = "",
) {
    /** Borrador para el repositorio, con los montos en céntimos. */
    fun draft() = Draft(
        type, AmountInput.cents(amount), accountId, toAccountId, AmountInput.cents(toAmount),
        categoryId, description, date, notes,
    )
}
