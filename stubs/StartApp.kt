// The start: the stub server (EcoServer) on 127.0.0.1 and MainActivity under Robolectric, its host
// here. Prints the texts of the screen the app shows; with -Dstart.email and -Dstart.password it
// signs in first and prints the screen it reaches. Run by README's start command, not by `mvn test`.
package stubs

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.daltaren.ecoghost.MainActivity
import com.daltaren.ecoghost.data.net.NetworkModule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = EcoServer()
        System.setProperty(NetworkModule.API_URL_PROPERTY, server.start(Integer.getInteger("start.port", 0)))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Entrar")).fetchSemanticsNodes().isNotEmpty() }
            show()
            val email = System.getProperty("start.email") ?: return@use
            compose.onNodeWithText("Correo").performTextInput(email)
            compose.onNodeWithText("Contraseña").performTextInput(System.getProperty("start.password", ""))
            compose.onNodeWithText("Entrar").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Entrar")).fetchSemanticsNodes().isEmpty() }
            // The screen it opens is shown once nothing is loading.
            val loading = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
            compose.waitUntil(10_000) { compose.onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
            show()
        }
        server.shutdown()
    }

    /** Every text and description on screen, in order, one a line. */
    private fun show() {
        val root = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        val lines = mutableListOf<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            val c = node.config
            c.getOrNull(SemanticsProperties.EditableText)?.let { lines += "[${c.getOrNull(SemanticsProperties.Text)?.joinToString() ?: ""}: $it]" }
                ?: c.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            c.getOrNull(SemanticsProperties.ContentDescription)?.forEach { lines += "($it)" }
            node.children.forEach(::walk)
        }
        root.forEach(::walk)
        println("---- screen ----\n" + lines.joinToString("\n") + "\n----------------")
    }
}
