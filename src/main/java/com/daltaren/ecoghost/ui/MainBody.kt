/*
 * Renders the main content area for a logged-in session: either the approvals screen or the screen
 * for the current tab. The tab, approvals-visible and org-sheet-visible flags are MutableState
 * objects owned by the caller, so a child callback that writes one of them recomposes this body
 * into a different screen or opens the sheet. Work that must run as a coroutine (snackbars, saving
 * the theme, logout) is launched in the caller's scope.
 */
package com.daltaren.ecoghost.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.daltaren.ecoghost.data.AuthRepository
import com.daltaren.ecoghost.data.Session
import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.data.session.SessionStore
import com.daltaren.ecoghost.ui.approvals.ApprovalsScreen
import com.daltaren.ecoghost.ui.home.HomeScreen
import com.daltaren.ecoghost.ui.more.MoreScreen
import com.daltaren.ecoghost.ui.movements.MovementsScreen
import com.daltaren.ecoghost.ui.theme.ThemeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds only constructor values and no state of its own. Calling an instance like a function,
 * body(pad), runs the composable invoke.
 */
internal class MainBody(
    private val org: OrgDto,
    private val canApprove: Boolean,
    private val approvalsVisible: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val session: Session.LoggedIn,
    private val tab: MutableState<Tab>,
    private val theme: ThemeMode,
    private val store: SessionStore,
    private val auth: AuthRepository,
    private val canWrite: Boolean,
    private val snack: SnackbarHostState,
    private val orgSheetVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // The scaffold padding is applied first and status-bar padding is added inside it, so the
        // two insets stack.
        Box(
            modifier = Modifier
                .padding(pad)
                .statusBarsPadding(),
        ) {
            // Approvals takes precedence over every tab. Closing it only clears the flag and
            // leaves tab unchanged, so the user returns to the tab they were on.
            if (approvalsVisible.value) {
                // se monta solo cuando se abre
                // showSnackbar suspends, so the message callback launches it in scope instead of
                // calling it directly.
                ApprovalsScreen(org.id, canApprove, { approvalsVisible.value = false }, { msg -> scope.launch { snack.showSnackbar(msg) } })
            } else {
                // DEBTS and ANALYSIS show only a Soon placeholder with a fixed title and
                // description.
                when (tab.value) {
                    // Home navigates by writing shared state. For example, onMore sets tab to
                    // MORE, and the next recomposition shows MoreScreen.
                    Tab.HOME -> HomeScreen(
                        org,
                        session.user.name,
                        onOpenOrgs = { orgSheetVisible.value = true },
                        onMore = { tab.value = Tab.MORE },
                        onMovements = { tab.value = Tab.TXS },
                        onApprovals = { approvalsVisible.value = true },
                    )
                    Tab.TXS -> MovementsScreen(org.id)
                    Tab.DEBTS -> Soon("Deudas", "Lo que te deben y lo que debes, con sus pagos.")
                    Tab.ANALYSIS -> Soon("Análisis", "Gastos por categoría, meses y presupuestos.")
                    // Theme saving and logout are launched in scope rather than run inside the
                    // click handler.
                    Tab.MORE -> MoreScreen(
                        session.user,
                        org,
                        theme,
                        onTheme = { newTheme -> scope.launch { store.setTheme(newTheme) } },
                        onOpenOrgs = { orgSheetVisible.value = true },
                        onLogout = { scope.launch { auth.logout() } },
                        onApprovals = if (canWrite) {
                            // quien no escribe no ve la entrada a aprobaciones (el Home la muestra igual)
                            { approvalsVisible.value = true }
                        } else null,
                    )
                }
            }
        }
    }
}
