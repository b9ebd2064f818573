package com.daltaren.ecoghost.data

/** Lo que el registro necesita para operar. */
data class EntryData(
    val accounts: List<Account>,
    val groups: List<CategoryGroup>,
    /** Usos recientes por tipo (gasto/ingreso/transferencia). */
    val usage: Map<EntryType, List<String>>,
    val preferredAccountId: String?,
) {
    /** Todas las categorías (raíces e hijas) indexadas por id. */
    val categories: Map<String, Category> =
        groups.flatMap { listOf(it.root) + it.children }.associateBy { it.id }

    /** Árboles que aplican a la naturaleza dada. */
    fun groupsFor(type: String): List<CategoryGroup> =
        groups.filter { it.fits(type) }
}
