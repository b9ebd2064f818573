/*
 * Checks Home against the stub server. The first test seeds a same-day transfer, fetches the
 * overview through api() and compares each figure on screen. It then refreshes with a pull and
 * follows Home's links to Approvals, Movements, the entry sheet, the organisation picker and More.
 * The second test shows that a late answer for the previous organisation is not drawn. The third
 * covers a failing server and its retry.
 */
package com.daltaren.ecoghost

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.daltaren.ecoghost.data.Money
import com.daltaren.ecoghost.data.net.CreateTransactionRequest
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Job 6: Home with its figures, its ways out, its reload after a change and its error. */
class HomeTest : AppTest() {

    @Test
    fun showsTheOrganisationsFiguresAndReloadsAfterANewMovement() {
        storeSession("marta@eco.test")
        store.setOrg("org-finca")
        // The overview is fetched after the transfer, so its figures already include it.
        val o = runBlocking {
            api().createTransaction(CreateTransactionRequest(LocalDate.now(ZoneOffset.UTC).toString(), "Recarga semanal",
                100_000, "TRANSFER", "finca-caja", null, null, "finca-tarjeta", null))
            api().overview()
        }
        launch()
        see("Finca La Esperanza")
        o.totalBalance.forEach { (c, v) -> see(Money.format(v, c)) }
        listOf("Caja", "Banco", "Tarjeta", "Euros").forEach(::see)
        // Account balances carry only an id and a balance, so each account's currency comes from
        // this map. Ids not in the map are skipped.
        val currencies = mapOf("finca-caja" to "MN", "finca-banco" to "USD", "finca-tarjeta" to "MN", "finca-euros" to "EUR")
        o.accountBalances.filter { it.id in currencies }.forEach { see(Money.format(it.balance, currencies.getValue(it.id))) }
        assertFalse(shows("Vieja"))
        // Without a currency, Money.format gives the bare amount, which appears here inside a
        // longer line.
        see("${Money.format(-450_000)} por aprobar (1)")
        // A currency missing from the month totals shows as 0.
        see("+${Money.format(o.monthIncome["USD"] ?: 0)} USD")
        see("−${Money.format(o.monthExpense["USD"] ?: 0)} USD")
        see("Te deben"); see("120 USD"); see("Debes"); see(Money.format(500_000, "MN"))
        // The test expects a report for this organisation, and a null report fails it here.
        see("Valoración"); see(Money.format(o.report!!.total, "USD")); see("falta tasa de 1 monedas")
        // The transfer shows once, with its other account; the sixth movement ("Pan y leche") doesn't.
        see("Caja · → Tarjeta")
        assertEquals(1, compose.onAllNodesWithText("Recarga semanal").fetchSemanticsNodes().size)
        see("Caja · Combustible · por aprobar")
        assertFalse(shows("Pan y leche"))
        // A pull shows what changed on the server.
        runBlocking { api().createTransaction(CreateTransactionRequest(LocalDate.now(ZoneOffset.UTC).toString(), "Leña",
            10_000, "EXPENSE", "finca-caja", null, null, null, null)) }
        // A swipeDown on the scrollable content is the pull-to-refresh gesture.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        // Leña's 10_000 cents come off the MN total.
        see(Money.format(o.totalBalance.getValue("MN") - 10_000, "MN"))

        click("Por aprobar: 1")
        see("Aprobaciones")
        clickDescription("Volver")
        click("Ver todos")
        see("Movimientos")
        click("Inicio")

        clickDescription("Anotar")
        // Keypad 5 then 0 is 50, or 5_000 cents. With Leña, the MN total ends 15_000 below the
        // first overview.
        click("5"); click("0")
        click("Guardar")
        see(Money.format(o.totalBalance.getValue("MN") - 15_000, "MN"))

        // Tapping the organisation title opens the picker, and choosing a row closes it.
        click("Finca La Esperanza")
        see("Organizaciones")
        click("Propietario · USD")
        gone("Organizaciones")
        clickDescription("Más")
        see("Cerrar sesión")
    }

    @Test
    fun switchingOrganisationWhileHomeLoadsShowsOnlyTheNewOne() {
        signIn("ana@eco.test")
        // Holds back only the requests sent for the finca organisation, recognised by their
        // organisation header.
        server.slow = { it.getHeader("X-Organization-Id") == "org-finca" }
        click("Finca La Esperanza")
        click("Finca La Esperanza") // the title, while its Home still loads
        click("Taller Nuevo")
        see("Sin movimientos todavía")
        // Past the late answer for the first organisation.
        Thread.sleep(3_000)
        // Banco belongs to the first organisation. Seeing it would mean the late answer replaced
        // the new organisation's Home.
        assertFalse(screen(), shows("Banco"))
        see("Taller Nuevo")
    }

    @Test
    fun failingServerShowsTheErrorAndRetryRecovers() {
        // Set before sign-in, so Home's first load is the one that fails.
        server.failing = true
        signIn("marta@eco.test")
        see("El servidor respondió 500. Inténtalo de nuevo.")
        server.failing = false
        click("Reintentar")
        see("Saldo")
        gone("El servidor respondió 500. Inténtalo de nuevo.")
    }
}
