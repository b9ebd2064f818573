/*
 * Base class for the Robolectric UI tests. For each test it starts a fresh stub server and stores
 * its address in a system property before anything starts. A test then either signs in through the
 * screens, or seeds a session into the app's SessionStore and calls launch(). The helpers wait
 * for, read and tap texts or content descriptions, and a failed see() reports every text on
 * screen. api() builds a client the way the app does, so tests can change server data and fetch
 * figures to compare with the screen.
 */
package com.daltaren.ecoghost

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.daltaren.ecoghost.data.AuthRepository
import com.daltaren.ecoghost.data.Session
import com.daltaren.ecoghost.data.net.EcoApi
import com.daltaren.ecoghost.data.net.LoginRequest
import com.daltaren.ecoghost.data.net.NetworkModule
import com.daltaren.ecoghost.data.net.SessionEvents
import com.daltaren.ecoghost.data.session.SessionStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.EcoServer
import stubs.GoogleAccounts

/** MainActivity in its host against the stub server, started fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server with its own
     * failing, slow and requests state.
     */
    val server = EcoServer()

    /**
     * An empty rule starts no activity itself, so launch() decides when MainActivity starts, which
     * is after any session and organisation have been seeded.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Stays null until launch() runs, whether called directly or through signIn().
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The app's own store over the same preferences as the running app. */
    val store: SessionStore get() = SessionStore(context)

    @Before
    fun startServer() {
        // Runs before the test body, so the property is already set when the test first calls
        // launch() or api().
        System.setProperty(NetworkModule.API_URL_PROPERTY, server.start())
        GoogleAccounts.account = "gabi@eco.test"
    }

    @After
    fun stopServer() {
        // Closes the activity before the server goes down. The safe call covers tests that never
        // launched.
        scenario?.close()
        server.shutdown()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** A client as the app builds it, on the given store. */
    fun api(store: SessionStore = this.store): EcoApi = NetworkModule.api(NetworkModule.plainClient(), store, SessionEvents())

    /** Stores a session for [email] as a past sign-in left it. */
    fun storeSession(email: String) = runBlocking { store.saveTokens(api().login(LoginRequest(email, "secreto")).tokens) }

    /** What a new start of the app makes of the stored session. */
    fun restarted(): Session = runBlocking {
        // A new repository on a new client over the same stored preferences, so it only sees what
        // was persisted, as a cold start would.
        val auth = AuthRepository(api(), store, SessionEvents())
        // The session starts as Loading, and the first other value is the outcome. Taking longer
        // than 10 s fails the test.
        withTimeout(10_000) { auth.session.first { it != Session.Loading } }
    }

    fun signIn(email: String, password: String = "secreto") {
        // Launches only when no activity runs yet, so a test can sign out and sign in again in the
        // same activity.
        if (scenario == null) launch()
        see("Entrar")
        compose.onNodeWithText("Correo").performTextInput(email)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        click("Entrar")
    }

    /**
     * waitUntil's timeout, and any other throwable, is rethrown as an AssertionError that lists
     * the texts on screen. Matching is exact unless substring is true.
     */
    fun see(text: String, substring: Boolean = false) = runCatching {
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }.getOrElse { throw AssertionError("\"$text\" not on screen: ${screen()}") }

    /** The texts on screen, for failure messages. */
    fun screen(): String = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { root -> generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten() }
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.joinToString(" | ")

    /**
     * Unlike see, a timeout here surfaces as the rule's own exception, without the list of screen
     * texts.
     */
    fun gone(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()
    }

    fun shows(text: String, substring: Boolean = false): Boolean {
        // Waits for idle but does not poll for the text, so it answers for the screen as it is
        // now. Callers mostly use it with assertFalse.
        compose.waitForIdle()
        return compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String, substring: Boolean = false) {
        see(text, substring)
        // performScrollTo fails for a node outside a scrollable container. That failure is
        // ignored, and the first match is still clicked.
        compose.onAllNodesWithText(text, substring).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }

    fun clickDescription(description: String) {
        // Polls like see but without the screen texts, then clicks the first match without
        // scrolling.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(description).onFirst().performClick()
    }
}
