/*
 * Exercises the Movements tab: rows grouped by day with the valuation line, and pull to refresh.
 * It also covers paging triggered by scrolling to the end and counted through server.requests, and
 * a save made while a page load is held back. The last tests cover an organisation with no
 * movements and the error with its retry.
 */
package com.daltaren.ecoghost

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.daltaren.ecoghost.data.Dates
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 7: the movements list by day, its pages, pull to refresh, valuation, empty state and error. */
class MovementsTest : AppTest() {

    /**
     * onNode needs exactly one match, so the screen must have a single scrollable node.
     */
    private val list get() = compose.onNode(hasScrollAction())

    /** Scrolls to the end of what is loaded. */
    private fun toEnd() {
        // Scrolling by far more than the list's length ends at the last loaded row. waitForIdle
        // lets any page request this triggers go out.
        list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 100_000f) }
        compose.waitForIdle()
    }

    @Test
    fun listsByDayWithValuationLoadsPagesAndRefreshes() {
        signIn("marta@eco.test")
        see("Saldo") // Home has loaded.
        click("Movim.")
        see("Hoy"); see("Ayer")
        see("≈ ", substring = true)
        // The count taken before the pull lets the wait below prove that the pull reached the
        // server.
        val sent = server.requests
        list.performTouchInput { swipeDown() }
        compose.waitUntil(10_000) { server.requests > sent }
        see("Hoy")
        // The next page is asked for once, at the end of the rows.
        val requests = server.requests
        // Scrolling to rows short of the end must not fetch, so the count has to stay the same.
        list.performScrollToNode(hasText(Dates.label(LocalDate.now().minusDays(2))))
        list.performScrollToNode(hasText("falta tasa"))
        assertEquals(requests, server.requests)
        toEnd()
        compose.waitUntil(10_000) { server.requests > requests }
        // The oldest day (29 days ago) is on the second and last page.
        val oldest = Dates.label(LocalDate.now().minusDays(29))
        // Each toEnd may load one more page, and up to five tries are allowed for the oldest day
        // to appear.
        repeat(5) { if (!shows(oldest)) toEnd() }
        see(oldest)
        toEnd()
        // Past the last page a further scroll asks for nothing, so exactly one page request
        // followed the first.
        assertEquals(requests + 1, server.requests)
    }

    @Test
    fun aChangeWhileAPageLoadsAsksForPageOneAgain() {
        signIn("marta@eco.test")
        see("Saldo")
        click("Movim.")
        see("Hoy")
        // Only the paged list requests are held, so the save and the reloads after it go through
        // at once.
        server.slow = { it.path!!.contains("/transactions?limit=40") } // its pages alone
        list.performTouchInput { swipeDown() }
        clickDescription("Anotar")
        click("5"); click("0")
        compose.onNode(hasSetTextAction() and hasText("¿En qué / a quién? (opcional)")).performTextInput("Leña")
        click("Guardar")
        gone("Guardar y otro")
        see("Leña")
    }

    @Test
    fun emptyOrganisationShowsTheEmptyState() {
        signIn("ana@eco.test")
        click("Taller Nuevo")
        click("Movim.")
        see("Todavía no hay movimientos.")
    }

    @Test
    fun failingServerShowsTheErrorAndRetryLoads() {
        server.failing = true
        signIn("marta@eco.test")
        click("Movim.")
        see("El servidor respondió 500. Inténtalo de nuevo.")
        server.failing = false
        click("Reintentar")
        see("Hoy")
    }
}
