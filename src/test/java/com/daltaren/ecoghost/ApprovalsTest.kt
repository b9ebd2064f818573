/*
 * Drives the approvals screen end to end. The first test seeds a pending expense as a member and
 * reads the cash balance as the approver. It makes one approval fail and recovers with Reintentar,
 * approves the first pending movement as is and the seeded one with a new amount, and checks
 * Home's balance after each. The second test has the approver reject a movement with a reason. The
 * member then resubmits, edits and withdraws it.
 */
package com.daltaren.ecoghost

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.daltaren.ecoghost.data.Money
import com.daltaren.ecoghost.data.net.CreateTransactionRequest
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test

/** Job 9: approvals, as the approver (marta) and as the member who wrote the movement (luis). */
class ApprovalsTest : AppTest() {

    /**
     * Dialog buttons share their labels with buttons on the screen beneath, so the match is
     * limited to nodes inside a dialog.
     */
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /**
     * Clears the field first, so the new value replaces the prefilled one instead of being
     * appended to it.
     */
    private fun retype(label: String, value: String) = compose.onNodeWithText(label).run {
        performTextClearance()
        performTextInput(value)
    }

    /** Waits out a snackbar message: while it shows it covers the controls beneath it. */
    private fun told(message: String) {
        see(message)
        gone(message)
    }

    @Test
    fun approverApprovesAsIsAndWithAnEditedAmountAndHomeFollows() {
        // Seeded as the member, so the expense is created pending and there are two movements to
        // approve.
        storeSession("luis@eco.test")
        store.setOrg("org-finca")
        // One day back puts this movement after today's in the list, which the first Aprobar below
        // relies on.
        val yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString()
        runBlocking {
            api().createTransaction(CreateTransactionRequest(yesterday, "Semillas", 100_000, "EXPENSE", "finca-caja",
                "finca-mercado", null, null, null))
        }
        // From here, every api() call and the launched app act as the approver.
        storeSession("marta@eco.test")
        // Read before any approval. It is the baseline for both later balance checks.
        val caja = runBlocking { api().overview() }.accountBalances.first { it.id == "finca-caja" }.balance
        launch()
        see(Money.format(caja, "MN"))
        click("Por aprobar: 2")
        see("Por revisar (2)")
        see("Gasolina para el tractor")
        see("por Luis Gómez")
        // A failed action reports it and the list shows the error with its retry.
        server.failing = true
        click("Aprobar")
        see("El servidor respondió 500. Inténtalo de nuevo.")
        see("Reintentar")
        server.failing = false
        click("Reintentar")
        gone("El servidor respondió 500. Inténtalo de nuevo.")
        click("Aprobar") // today's movement comes first
        told("Aprobado")
        see("Por revisar (1)")
        assertFalse(shows("Gasolina para el tractor"))
        clickDescription("Volver")
        // The first approval takes 450_000 cents off the cash account.
        see(Money.format(caja - 450_000, "MN"))
        click("Por aprobar: 1")
        click("Editar y aprobar")
        // 800 typed as whole units is 80_000 cents, so the total drop becomes 450_000 + 80_000 =
        // 530_000.
        retype("Importe", "800")
        clickInDialog("Aprobar")
        told("Aprobado con cambios")
        see("Nada pendiente")
        clickDescription("Volver")
        see(Money.format(caja - 530_000, "MN"))
    }

    @Test
    fun rejectedMovementIsResubmittedEditedAndWithdrawnByItsMember() {
        // Signs in through the form this time, so the same activity stays up for the sign-out and
        // the second sign-in.
        signIn("marta@eco.test")
        clickDescription("Más")
        click("Aprobaciones")
        click("Rechazar")
        see("Rechazar movimiento")
        compose.onNodeWithText("Motivo").performTextInput("Falta el ticket")
        clickInDialog("Rechazar")
        told("Rechazado")
        see("Nada pendiente")
        clickDescription("Volver") // back to More
        click("Cerrar sesión")
        signIn("luis@eco.test")
        clickDescription("Más")
        click("Aprobaciones")
        see("Mías (1)")
        // The member is not an approver, so the review section is missing and only their own
        // movements show.
        assertFalse(shows("Por revisar", substring = true))
        see("Rechazado: Falta el ticket")
        click("Reenviar")
        told("Reenviado")
        see("Pendiente")
        click("Editar")
        retype("Descripción", "Gasoil para el tractor")
        clickInDialog("Guardar")
        told("Cambios guardados")
        see("Gasoil para el tractor")
        click("Retirar")
        told("Retirado")
        // A withdrawn movement leaves the member's list, so the count goes back to zero.
        see("Mías (0)")
        see("Nada pendiente")
    }
}
