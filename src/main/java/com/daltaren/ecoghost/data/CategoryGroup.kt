package com.daltaren.ecoghost.data

/** El árbol categoría → subcategorías. */
data class CategoryGroup(
    val root: Category,
    val children: List<Category>,
    /** Naturaleza de los renglones: EXPENSE, INCOME o BOTH. */
    val kind: String = "BOTH",
) {
    /**
     * Only EXPENSE or INCOME can fit. TRANSFER never does, and BOTH accepts either.
     */
    fun fits(type: String): Boolean =
        (type == "EXPENSE" || type == "INCOME") && (kind == "BOTH" || kind == type)
}
