/*
 * Holds a movement's fields; toAccountId and toAmount default to null and zero, and the date
 * defaults to today.
 */
package com.daltaren.ecoghost.data

import java.time.LocalDate

data class Draft(
    val type: EntryType,
    val amount: Long,
    val accountId: String?,
    val toAccountId: String? = null,
    val toAmount: Long = 0,
    val categoryId: String? = null,
    val description: String = "",
    val date: LocalDate = LocalDate.now(),
    val notes: String = "",
)
