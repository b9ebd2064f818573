package com.daltaren.ecoghost.data

/** Tipos de movimiento con su etiqueta visible. */
enum class EntryType(val label: String) {
    EXPENSE("Gasto"),
    INCOME("Ingreso"),
    /**
     * CategoryGroup.fits rejects this name, so no group matches transfers.
     */
    TRANSFER("Transferencia"),
}
