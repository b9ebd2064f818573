/*
 * Covers choosing an organisation and the More tab. A user with several organisations picks one.
 * The choice is saved in SessionStore, survives a simulated restart, and can be changed from
 * Home's title or from More. A user with none sees a notice, and its Actualizar asks the server
 * again. The tests also check that the theme switch recolours text at once and is stored, and that
 * a viewer has no Anotar button and no Approvals.
 */
package com.daltaren.ecoghost

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.espresso.Espresso
import com.daltaren.ecoghost.data.Session
import com.daltaren.ecoghost.ui.theme.DarkEco
import com.daltaren.ecoghost.ui.theme.LightEco
import com.daltaren.ecoghost.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 5, 10 and 12: organisations, the More tab with its theme, and the tabs. */
class OrgsTest : AppTest() {

    /** The colour a text is drawn in. */
    private fun colorOf(text: String): Color {
        // GetTextLayoutResult fills the list with the node's current layout, whose style colour is
        // the colour the text is drawn in.
        val layouts = mutableListOf<TextLayoutResult>()
        // The !! fails the test if the node has no such action.
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.first().layoutInput.style.color
    }

    /** A bottom-bar tab (Home may show a section with the same title). */
    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    /**
     * Checks presence right away without waiting, so callers must already have waited for the
     * screen.
     */
    private fun hasAdd() = compose.onAllNodesWithContentDescription("Anotar").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun severalOrgsArePickedRememberedAndSwitchedFromHomeAndMore() {
        signIn("ana@eco.test")
        see("Organizaciones")
        see("Taller Nuevo")
        click("Cooperativa Río")
        see("Venta de miel")
        assertTrue(hasAdd())
        assertEquals("org-coop", store.orgId)
        // restarted() reads only the store, so the name comes from a fresh start and not from the
        // running screen.
        assertEquals("Cooperativa Río", (restarted() as Session.LoggedIn).org?.name)

        // Home's title now shows the chosen organisation, and tapping it opens the picker.
        click("Cooperativa Río")
        click("Taller Nuevo")
        see("Sin movimientos todavía")
        gone("Venta de miel")
        assertEquals("Taller Nuevo", (restarted() as Session.LoggedIn).org?.name)

        clickDescription("Más")
        click("Cambiar de organización")
        click("Cooperativa Río")
        gone("Taller Nuevo")
        see("Cooperativa Río")
        // Back leaves More and shows Home for the newly chosen organisation.
        Espresso.pressBack()
        see("Venta de miel")
        assertEquals("org-coop", store.orgId)
    }

    @Test
    fun noOrgsShowsTheNoticeAndActualizarAsksAgain() {
        signIn("nadie@eco.test")
        see("No perteneces a ninguna organización todavía.")
        // The request count proves Actualizar reached the server, even though the notice looks the
        // same.
        val before = server.requests
        click("Actualizar")
        compose.waitUntil(10_000) { server.requests > before }
        see("No perteneces a ninguna organización todavía.")
        see("Actualizar")
    }

    @Test
    fun moreShowsUserAndOrgSwitchesThemeAtOnceKeepsItAndOpensApprovals() {
        signIn("marta@eco.test")
        clickDescription("Más")
        see("Marta Díaz")
        see("Propietario")
        see("Finca La Esperanza")
        // The email is drawn in the muted colour, so its colour tells which palette is active.
        assertEquals(LightEco.muted, colorOf("marta@eco.test"))
        click("Oscuro")
        // Polled until the redraw uses the dark palette.
        compose.waitUntil(10_000) { colorOf("marta@eco.test") == DarkEco.muted }
        // Checks that the choice is stored as well as applied.
        assertEquals(ThemeMode.DARK, runBlocking { store.themeMode.first() })
        click("Aprobaciones")
        see("por Luis Gómez")
    }

    @Test
    fun viewerHasNoAddNorApprovalsAndOtherTabsGoBackToInicio() {
        signIn("vera@eco.test")
        see("Saldo")
        assertFalse(hasAdd())
        // Each tab shows the notice, and Back returns to Home with the notice gone.
        for (label in listOf("Deudas", "Análisis")) {
            tab(label)
            see("Llega en la próxima versión.", substring = true)
            Espresso.pressBack()
            see("Saldo")
            gone("Llega en la próxima versión.", substring = true)
        }
        clickDescription("Más")
        see("Solo lectura")
        assertFalse(shows("Aprobaciones"))
    }
}
