/*
 * Builds the home screen model from three API calls run at the same time, then merges them in pure
 * companion functions that can be called without the network. home fetches the overview, the
 * accounts and a page of recent transactions, and toHome combines them. toHome adds overview
 * balances to the active accounts, picks a display currency and turns transactions into movements.
 * movements folds each linked pair into one entry. The changes flow lets any caller signal an
 * update that observers can react to.
 */
package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.AccountDto
import com.daltaren.ecoghost.data.net.EcoApi
import com.daltaren.ecoghost.data.net.OverviewDto
import com.daltaren.ecoghost.data.net.TransactionDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Repositorio de finanzas.
 */
@Singleton
class FinanceRepository @Inject constructor(
    private val api: EcoApi,
) {
    /**
     * Emite cada vez que se notifica un cambio con [notifyChanged].
     */
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val changes: SharedFlow<Unit> = _changes

    /**
     * tryEmit never suspends and its result is ignored. While a collector is busy, the one extra
     * buffer slot holds at most one pending signal, and further calls are dropped. With no
     * collectors, the signal is lost.
     */
    fun notifyChanged() { _changes.tryEmit(Unit) }

    /**
     * coroutineScope ties the three requests together. If one fails, the others are cancelled and
     * the exception is thrown from home.
     */
    suspend fun home(baseCurrency: String): Home = coroutineScope {
        val overviewDef = async { api.overview() }
        val accountsDef = async { api.accounts() }
        // Only 20 transactions are requested, and toHome keeps at most 5 movements built from
        // them.
        val recentDef = async { api.transactions(limit = 20).data }

        toHome(baseCurrency, overviewDef.await(), accountsDef.await(), recentDef.await())
    }

    companion object {
        // Tipos que se registran como par de transacciones vinculadas.
        private val PAIRED = setOf("TRANSFER", "EXCHANGE")

        fun toHome(
            base: String,
            o: OverviewDto,
            accounts: List<AccountDto>,
            txs: List<TransactionDto>,
        ): Home {
            // An active account with no entry in the overview balances gets a balance of 0.
            val balances = o.accountBalances.associateBy { it.id }
            val activeAccounts = accounts
                .filter { it.isActive }
                .map { dto ->
                    Account(
                        id = dto.id,
                        name = dto.name,
                        type = dto.type,
                        currency = dto.currency,
                        balance = balances[dto.id]?.balance ?: 0L,
                        pendingDelta = dto.pendingDelta,
                        pendingCount = dto.pendingCount,
                    )
                }

            // The base currency is used if the totals contain it. Otherwise the first key in the
            // totals is used, and base again if the totals are empty. For example, base EUR with
            // totals {USD, ARS} gives USD.
            val currency = if (o.totalBalance.containsKey(base))
                base
            else
                o.totalBalance.keys.firstOrNull() ?: base

            return Home(
                baseCurrency = currency,
                totals = o.totalBalance,
                accounts = activeAccounts,
                monthIncome = o.monthIncome[currency] ?: 0L,
                monthExpense = o.monthExpense[currency] ?: 0L,
                receivable = o.pendingDebtsReceivable,
                payable = o.pendingDebtsPayable,
                recent = movements(txs).take(5),
                pending = o.pending,
                report = o.report,
            )
        }

        /**
         * If A links to B, then B is filtered out, and A carries B's account and amount as its
         * destination.
         */
        fun movements(txs: List<TransactionDto>): List<Movement> {
            val byId = txs.associateBy { it.id }
            return txs
                // Un tramo vinculado NO se muestra aparte: ya está en su par.
                .filter { dto -> dto.id !in txs.mapNotNull { it.linkedTransactionId }.toSet() }
                // Un tramo con tipo de par sin vincular se oculta.
                .filterNot { dto -> dto.type in PAIRED && dto.linkedTransactionId == null }
                .map { dto ->
                    val pair = dto.linkedTransactionId?.let(byId::get)
                    // The partner is only looked up within this page. If it is not there, the
                    // destination fields stay null. A missing account gives empty currency and
                    // name.
                    Movement(
                        id = dto.id,
                        date = Dates.localDate(dto.date),
                        description = dto.description,
                        type = dto.type,
                        amount = dto.amount,
                        currency = dto.account?.currency.orEmpty(),
                        accountName = dto.account?.name.orEmpty(),
                        categoryName = dto.category?.name,
                        categoryIcon = dto.category?.icon,
                        categoryColor = dto.category?.color,
                        toAccountName = pair?.account?.name,
                        toAmount = pair?.amount,
                        toCurrency = pair?.account?.currency,
                        viaTelegram = dto.source == "telegram",
                        status = dto.status,
                        marketAmount = dto.marketAmount,
                        valuationStatus = dto.valuationStatus,
                    )
                }
        }
    }
}
