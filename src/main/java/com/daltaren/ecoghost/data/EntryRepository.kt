/*
 * Loads what an entry form needs and turns a filled draft into a create-transaction request. load
 * fetches accounts, categories, the organization and recent transactions concurrently, then packs
 * the category groups, usage order and starting account into EntryData. request and missing
 * resolve the draft's ids against that same EntryData. save sends the request, then stores the
 * chosen account in the session store and notifies the finance repository. request throws when the
 * draft's source account is not in data.accounts, and missing returns null only once that account
 * is found.
 */
package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.CategoryNodeDto
import com.daltaren.ecoghost.data.net.CreateTransactionRequest
import com.daltaren.ecoghost.data.net.EcoApi
import com.daltaren.ecoghost.data.net.RateSuggestionDto
import com.daltaren.ecoghost.data.net.TransactionDto
import com.daltaren.ecoghost.data.session.SessionStore

import java.time.LocalDate

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

@Singleton
class EntryRepository @Inject constructor(
    private val api: EcoApi,
    private val store: SessionStore,
    private val finance: FinanceRepository,
) {

    /** Carga los catálogos de la organización + el historial reciente para el orden de los rubros. */
    suspend fun load(orgId: String): EntryData = coroutineScope {
        val accountsDeferred = async { api.accounts() }
        val categoriesDeferred = async { api.categories() }
        // Failures here are tolerated: a failed organization call gives null and a failed
        // transaction fetch gives an empty list. A failure in accounts or categories propagates
        // out of coroutineScope and cancels the other fetches.
        val orgDeferred = async { runCatching { api.organization(orgId) }.getOrNull() }
        val recentDeferred = async {
            runCatching { api.transactions(100).data }.getOrElse { emptyList() }
        }

        // Only active accounts are kept, so a stored or default id pointing at an inactive account
        // is skipped below.
        val accounts = accountsDeferred.await().filter { it.isActive }.map {
            Account(it.id, it.name, it.type, it.currency, 0L)
        }
        val lastUsed = store.lastAccount(orgId)
        val defaultId = orgDeferred.await()?.defaultAccountId
        // The last used account wins over the organization default, but only while it is still in
        // the active list. Example: lastUsed "a9" is gone and the default is "a2", so "a2" is
        // used. If neither is found, the first active account is used, or null when none is
        // active.
        val initialAccount = listOfNotNull(lastUsed, defaultId)
            .firstOrNull { id -> accounts.any { it.id == id } }
            ?: accounts.firstOrNull()?.id

        EntryData(
            accounts,
            groups(categoriesDeferred.await()),
            usage(recentDeferred.await()),
            initialAccount,
        )
    }

    /** Envía la operación. Devuelve el estado de la operación creada. */
    suspend fun save(orgId: String, draft: Draft, data: EntryData): String {
        val created = api.createTransaction(request(draft, data))
        // This only runs after createTransaction returns; if that call throws, the last account is
        // not stored and finance is not notified.
        draft.accountId?.let { store.setLastAccount(orgId, it) }
        finance.notifyChanged()
        return created.status
    }

    /** Tipo de cambio sugerido para la fecha elegida, o null si la consulta falla. */
    suspend fun rates(day: LocalDate): RateSuggestionDto? =
        runCatching { api.rateSuggestion(day.toString()) }.getOrNull()

    /**
     * These helpers rely only on their arguments. usage counts category ids per type and sorts by
     * count. Example: expenses in categories a, b, a give EXPENSE → [a, b]. Ties keep first-seen
     * order because the sort is stable.
     */
    companion object {

        /** Árbol → grupos "Categoría › Subcategoría", sin subtipos de ajuste. */
        fun groups(tree: List<CategoryNodeDto>): List<CategoryGroup> =
            tree.filter { !it.isAdjustment }.map { top ->
                CategoryGroup(
                    root = Category(top.id, top.name, top.icon, top.color),
                    children = top.children.filter { !it.isAdjustment }.map { sub ->
                        Category(
                            id = sub.id,
                            name = sub.name,
                            icon = sub.icon ?: top.icon,
                            color = sub.color ?: top.color,
                            parentName = top.name,
                        )
                    },
                    kind = top.kind,
                )
            }

        /** Ids de categoría por tipo, ordenados por frecuencia de uso en las operaciones recientes. */
        fun usage(txs: List<TransactionDto>): Map<EntryType, List<String>> =
            listOf(EntryType.EXPENSE, EntryType.INCOME).associateWith { type ->
                txs
                    .filter { it.type == type.name }
                    .mapNotNull { it.category?.id }
                    .groupingBy { it }
                    .eachCount()
                    .entries
                    .sortedByDescending { it.value }
                    .map { it.key }
            }

        /** DTO de creación a partir del borrador; en un cambio de moneda se envía el importe recibido. */
        fun request(d: Draft, data: EntryData): CreateTransactionRequest {
            // first throws NoSuchElementException when accountId is null or unknown, so check
            // missing first.
            val from = data.accounts.first { it.id == d.accountId }
            val to = d.toAccountId?.let { id -> data.accounts.first { it.id == id } }
            val isTransfer = d.type == EntryType.TRANSFER
            // A swap is a transfer between accounts whose currencies differ, for example USD to
            // EUR. It is sent as type EXCHANGE with toAmount in exchangeRate.
            val isSwap = isTransfer && to != null && to.currency != from.currency
            // Transfers never carry a category, even if the draft still holds one from another
            // type.
            val category = if (isTransfer) null else d.categoryId?.let { data.categories[it] }
            // A blank description is replaced. For example, a transfer to "Ahorro" becomes
            // "Transferencia a Ahorro", and an expense uses its category name or the type label.
            val description = d.description.trim().ifEmpty {
                when {
                    // isSwap already implies to is non-null, so the !! cannot fail here.
                    isSwap -> "Cambio ${from.currency} a ${to!!.currency}"
                    isTransfer -> "Transferencia a ${to?.name.orEmpty()}"
                    else -> category?.name ?: d.type.label
                }
            }
            return CreateTransactionRequest(
                date = d.date.toString(),
                description = description,
                amount = d.amount,
                type = if (isSwap) "EXCHANGE" else d.type.name,
                accountId = from.id,
                categoryId = category?.id,
                notes = d.notes.trim().ifEmpty { null },
                destinationAccountId = if (isTransfer) to?.id else null,
                exchangeRate = if (isSwap) d.toAmount else null,
            )
        }

        /** Primer dato faltante, o null si la operación es enviable. */
        fun missing(d: Draft, data: EntryData): String? {
            val from = data.accounts.firstOrNull { it.id == d.accountId }
            val to = data.accounts.firstOrNull { it.id == d.toAccountId }
            // Checks run in order and only the first problem is reported. Example: amount 0 with
            // no account gives "Escribe el importe". Non-transfers need only an amount and an
            // account. A same-currency transfer needs no received amount.
            return when {
                d.amount <= 0 -> "Escribe el importe"
                from == null -> "Elige la cuenta"
                d.type != EntryType.TRANSFER -> null
                to == null -> "Elige la cuenta destino"
                to.currency != from.currency && d.toAmount <= 0 ->
                    "Escribe cuánto recibes en ${to.currency}"
                else -> null
            }
        }
    }
}
