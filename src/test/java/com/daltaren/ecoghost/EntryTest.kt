/*
 * Covers the entry sheet opened from the Anotar button. The cases are an expense typed on the
 * on-screen keypad, an income with a searched category on tomorrow's date, a transfer followed by
 * an exchange that uses the rate hint, and a member's entry that waits for approval. Saved
 * movements are then looked for as rows on Home or Movements, and balances are compared with
 * figures fetched through api() before the save.
 */
package com.daltaren.ecoghost

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.daltaren.ecoghost.data.Dates
import com.daltaren.ecoghost.data.Money
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 8: the "Anotar" sheet, from the bottom bar to Home and Movements. */
class EntryTest : AppTest() {

    /**
     * Waits for Home's title before opening the sheet and for its second save button after, so
     * later taps land on the open sheet.
     */
    private fun openSheet(email: String) {
        signIn(email)
        see("Finca La Esperanza")
        clickDescription("Anotar")
        see("Guardar y otro")
    }

    /** Taps the [fromEnd]-th last node with [text]: the sheet's chips come after Home's own texts. */
    private fun tap(text: String, fromEnd: Int = 0, substring: Boolean = false) {
        see(text, substring)
        val nodes = compose.onAllNodesWithText(text, substring)
        // Counts from the end: with three matches and fromEnd = 1, index 3 - 1 - 1 = 1 is tapped,
        // the second-last match.
        nodes[nodes.fetchSemanticsNodes().size - 1 - fromEnd].apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Each keypad key is found by its text, except ⌫, which is found by its content description.
     */
    private fun keys(text: String) = text.forEach { if (it == '⌫') clickDescription("Borrar") else tap("$it") }

    /**
     * Fields are matched by their placeholder together with a set-text action, which skips other
     * nodes that show the same words.
     */
    private fun type(hint: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(hint)).performTextInput(text)

    /** A movement's row: its description with the line under it. */
    private fun row(description: String, sub: String) {
        see(description)
        // screen() joins texts with " | " in tree order, so this checks that the sub line comes
        // right after the description.
        assertTrue(screen(), screen().contains("$description | $sub"))
    }

    /**
     * Counts at most 100 movements on the server, which is enough to tell whether a save reached
     * it.
     */
    private fun movements() = runBlocking { api().transactions(100).data.size }

    @Test
    fun expenseWithQuickCategoryAndNoteShowsInHomeAndMovements() {
        openSheet("marta@eco.test")
        see("Mercado")
        val count = movements()
        // Saving with no amount must show the prompt and send nothing, so the count stays the
        // same.
        tap("Guardar")
        see("Escribe el importe")
        assertEquals(count, movements())
        val balance = runBlocking { api().overview().totalBalance.getValue("MN") }
        tap("Gasto")
        tap("Caja")
        // 123,59 then ⌫ leaves 123,5, which is 12_350 cents, the drop checked on Home below.
        keys("123,59⌫")
        see("123,5 MN")
        type("¿En qué / a quién? (opcional)", "Tomates")
        tap("Mercado")
        tap("Nota")
        type("Nota", "para la cena")
        tap("Guardar")
        gone("Guardar y otro")
        see(Money.format(balance - 12_350, "MN"))
        row("Tomates", "Caja · Mercado")
        click("Movim.")
        see("Movimientos")
        row("Tomates", "Caja · Mercado")
        // The list shows two decimals and a minus sign, unlike the keypad's 123,5.
        see("−123,50 MN")
    }

    @Test
    fun incomeWithSearchedCategoryOnAPickedDay() {
        openSheet("marta@eco.test")
        tap("Ingreso")
        // 2000 whole units is 200_000 cents, the income figure checked at the end.
        keys("2000")
        tap("Buscar")
        see("VENTAS")
        type("Buscar categoría", "otr")
        gone("VENTAS")
        tap("Otros")
        gone("Buscar categoría")
        // Tomorrow has no movements yet, so its day header is this one's.
        val today = LocalDate.now()
        val day = today.plusDays(1)
        tap("Hoy")
        see("Listo")
        // The picker opens on the current month, so reaching a day in the next month means paging
        // first.
        if (day.month != today.month) clickDescription("Change to next month")
        // The day's cell is found by a US-format date inside its text, hence the substring match.
        tap(day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true)
        tap("Listo")
        see(Dates.label(day))
        type("¿En qué / a quién? (opcional)", "Venta de queso")
        tap("Guardar")
        gone("Guardar y otro")
        click("Movim.")
        see(Dates.label(day))
        row("Venta de queso", "Caja · Otros")
        see("+" + Money.format(200_000, "MN"))
    }

    @Test
    fun transferThenExchangeWithTheRateHint() {
        openSheet("marta@eco.test")
        tap("Traspaso")
        keys("500")
        tap("Caja")
        tap("Tarjeta")
        type("Comentario (opcional)", "Pasar a tarjeta")
        tap("Guardar y otro")
        // Guardar y otro keeps the sheet open and confirms the save with a message.
        see("Transferencia de 500 MN anotada")
        see("Guardar")
        // Banco (USD) to Caja (MN) is an exchange: two amounts and the day's rate.
        tap("Banco", fromEnd = 1)
        tap("Caja")
        see("Das")
        see("Recibes")
        keys("100")
        // 100 USD at the offered rate of 335 gives 33 500 MN, which is 3_350_000 cents.
        see("1 USD = 335 MN", substring = true)
        // Accepting the hint fills in the received amount, after which the hint reports the user's
        // rate as equal.
        tap("usar esta", substring = true)
        see("· igual", substring = true)
        see(Money.format(3_350_000, "MN"))
        type("Comentario (opcional)", "Cambio del mes")
        tap("Guardar")
        gone("Guardar y otro")
        // A transfer's sub line shows the source account and an arrow to the destination.
        row("Pasar a tarjeta", "Caja · → Tarjeta")
        row("Cambio del mes", "Banco · → Caja")
        see("+" + Money.format(3_350_000, "MN"))
    }

    @Test
    fun memberIsToldTheMovementWaitsForApproval() {
        openSheet("luis@eco.test")
        // The member's save differs from an approver's only in the message it gets back.
        keys("5")
        tap("Guardar")
        see("Anotado. Queda pendiente de aprobación.")
        gone("Guardar y otro")
    }
}
