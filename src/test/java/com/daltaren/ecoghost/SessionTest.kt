/*
 * Drives the app through its screens to check the session's life cycle: password and Google
 * sign-in, a session kept across restarts, offline start with retry, token refresh and sign-out.
 * Each test sets the server's state or the Google account to be picked before the UI step that
 * sends the next request, since only later requests see the change. Each test then reads the
 * result from on-screen texts and from the stored tokens.
 */
package com.daltaren.ecoghost

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.daltaren.ecoghost.data.Session
import com.daltaren.ecoghost.data.net.RefreshRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.GoogleAccounts

/** Jobs 1-4 and 11: start, sign-in, Google, the stored session, refresh and sign-out. */
class SessionTest : AppTest() {

    @Test
    fun signsInWithPasswordAndIsRememberedOnRestart() {
        launch()
        see("Correo")
        click("Entrar")
        see("Escribe tu correo y tu contraseña")
        // The empty form is refused in the app itself, so no call has reached the server yet.
        assertEquals(0, server.requests)
        // A wrong password comes first, so the error can be seen before the right one is typed
        // into the same field.
        signIn("marta@eco.test", "mal")
        see("Correo o contraseña incorrectos")
        // The field is cleared first because performTextInput adds to the text already there.
        compose.onNodeWithText("Contraseña").performTextClearance()
        compose.onNodeWithText("Contraseña").performTextInput("secreto")
        click("Entrar")
        see("Finca La Esperanza")
        assertNotNull(store.tokens)
        // The cast makes the test fail at once if the restart does not find a signed-in session.
        val again = restarted() as Session.LoggedIn
        assertEquals("Finca La Esperanza", again.org?.name)
    }

    @Test
    fun noServerSaysSo() {
        // This is set before signing in, so the very first request already fails.
        server.unreachable = true
        signIn("marta@eco.test")
        see("Sin conexión con el servidor")
    }

    @Test
    fun signsInWithGoogleClosingThePickerShowsNothingAndAFailureSaysSo() {
        launch()
        // With no account picked, the test expects no call to the server and no Google error text.
        GoogleAccounts.account = null
        click("Entrar con Google")
        compose.waitForIdle()
        assertEquals(0, server.requests)
        assertFalse(shows("Google no", substring = true) || shows("cuenta de Google", substring = true))
        // This address is not among the server's seeded users, so the sign-in is refused.
        GoogleAccounts.account = "intruso@eco.test"
        click("Entrar con Google")
        see("La cuenta de Google no se pudo validar. Inténtalo de nuevo.")
        GoogleAccounts.account = "gabi@eco.test"
        click("Entrar con Google")
        see("Cooperativa Río")
    }

    @Test
    fun storedSessionOpensMainAndARefusedOneSignsOut() {
        storeSession("marta@eco.test")
        launch()
        see("Finca La Esperanza")
        see("Saldo") // Home has loaded.
        // Both kinds of token are dropped, so the restart cannot refresh the stored session and
        // must end signed out, with the stored tokens cleared.
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        assertEquals(Session.LoggedOut, restarted())
        assertNull(store.tokens)
    }

    @Test
    fun unreachableServerShowsOfflineAndRetryRecovers() {
        storeSession("marta@eco.test")
        // With a stored session but no server, the launch should show the offline screen rather
        // than sign out.
        server.unreachable = true
        launch()
        see("Sin conexión con el servidor")
        see("Reintentar")
        server.unreachable = false
        click("Reintentar")
        see("Finca La Esperanza")
    }

    @Test
    fun expiredTokenIsRefreshedAndARefusedRefreshSignsOut() {
        signIn("marta@eco.test")
        see("Finca La Esperanza")
        val first = store.tokens
        // Only access tokens are expired, so opening the next screen must refresh them, which
        // replaces the stored tokens.
        server.expireAccessTokens()
        click("Movim.")
        see("Movimientos")
        see("Hoy")
        assertNotEquals(first, store.tokens)
        // This time the refresh is refused too, so the next request signs the user out.
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        clickDescription("Anotar")
        see("Entrar")
        assertNull(store.tokens)
    }

    @Test
    fun signOutReturnsToSignInAndStaysOut() {
        signIn("marta@eco.test")
        see("Finca La Esperanza")
        // The tokens are kept so the test can check, after sign-out, that the server refuses their
        // refresh token.
        val before = store.tokens!!
        clickDescription("Más")
        click("Cerrar sesión")
        see("Entrar")
        assertNull(store.tokens)
        // The server ended the session too.
        assertEquals(401, api().refresh(RefreshRequest(before.refreshToken)).execute().code())
    }
}
