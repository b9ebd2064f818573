/*
 * Wraps the approval calls of EcoApi: list reads the approvals for a scope, while approve, reject,
 * edit, resubmit and withdraw each run their call through changed, so FinanceRepository is
 * notified only after the call returns. The companion turns typed amount text into cents and back,
 * and builds an EditRequest holding only the fields that differ from the item.
 */
package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.ApprovalItemDto
import com.daltaren.ecoghost.data.net.ApprovalListDto
import com.daltaren.ecoghost.data.net.ApproveRequest
import com.daltaren.ecoghost.data.net.EcoApi
import com.daltaren.ecoghost.data.net.EditRequest
import com.daltaren.ecoghost.data.net.RejectRequest

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApprovalsRepository @Inject constructor(
    private val api: EcoApi,
    private val finance: FinanceRepository,
) {
    suspend fun list(scope: String): ApprovalListDto = api.approvals(scope)

    suspend fun approve(id: String, edits: EditRequest) = changed { api.approve(id, ApproveRequest(edits)) }
    suspend fun reject(id: String, reason: String) = changed { api.reject(id, RejectRequest(reason.trim())) }
    suspend fun edit(id: String, edits: EditRequest) = changed { api.editMine(id, edits) }
    suspend fun resubmit(id: String) = changed { api.resubmit(id) }
    suspend fun withdraw(id: String) {
        changed { api.withdraw(id) }
    }

    /**
     * If block throws, notifyChanged is skipped and the exception propagates, so a failed call
     * triggers no refresh.
     */
    private suspend fun <T> changed(block: suspend () -> T): T =
        block().also { finance.notifyChanged() }

    companion object {
        /** Acepta '.' o ',' como separador decimal. */
        fun cents(text: String): Long = AmountInput.cents(normalize(text))

        fun centsText(cents: Long): String {
            val whole = cents / 100
            val fraction = cents % 100
            // Example: 1205 gives "12,05", 5 gives "0,05" through padStart, and 1200 gives "12"
            // with no fraction.
            return if (fraction == 0L) "$whole" else "$whole,${fraction.toString().padStart(2, '0')}"
        }

        /**
         * Solo los campos realmente cambiados; null si no cambió nada.
         */
        fun edits(
            item: ApprovalItemDto,
            description: String,
            amount: String,
            accountId: String?,
            categoryId: String?,
            toAmount: String,
        ): EditRequest? {
            val amountCents = cents(amount)
            val exchangeCents = cents(toAmount)
            val request = EditRequest(
                description = description.trim().takeIf { it.isNotEmpty() && it != item.description },
                amount = amountCents.takeIf { it > 0 && it != item.from.amount },
                fromAccountId = accountId.takeIf { it != null && it != item.from.accountId },
                categoryId = categoryId.takeIf { it != null && it != item.category?.id },
                exchangeAmount = exchangeCents.takeIf {
                    // The exchange amount is kept only for EXCHANGE items, and only when it is
                    // positive and differs from the target amount.
                    item.kind == "EXCHANGE" && it > 0 && it != item.to?.amount
                },
            )
            // A request equal to EditRequest() with no arguments means no field changed, so null
            // is returned instead.
            return request.takeIf { it != EditRequest() }
        }

        /**
         * Dots become commas and every other non-digit is dropped, so " 12.50 €" becomes "12,50"
         * before AmountInput parses it.
         */
        private fun normalize(text: String): String =
            text.trim().replace('.', ',').filter { it.isDigit() || it == ',' }
    }
}
