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
 * Lays out the logged-in body: the approvals overlay or the screen for the current tab.
 */
internal class AppRootMain4(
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
        val screenPadding = Modifier
            .padding(pad)
            .statusBarsPadding()
        Box(modifier = screenPadding) {
            // While this flag is true the approvals screen replaces every tab, and tab keeps its
            // value, so closing approvals returns to the same tab.
            if (approvalsVisible.value) {
                // se monta solo cuando se abre
                val orgId = org.id
                // showSnackbar suspends, so the message callback launches it in scope instead of
                // calling it directly.
                ApprovalsScreen(orgId, canApprove, { approvalsVisible.value = false }, { msg: String -> scope.launch { snack.showSnackbar(msg) } })
            } else {
                val tabValue = tab.value
                when (tabValue) {
                    Tab.HOME -> {
                        val name = session.user.name
                        val onOpenOrgs: () -> Unit = { orgSheetVisible.value = true }
                        val onMore: () -> Unit = { tab.value = Tab.MORE }
                        val onMovements: () -> Unit = { tab.value = Tab.TXS }
                        val onApprovals: () -> Unit = { approvalsVisible.value = true }
                        HomeScreen(
                            org,
                            name,
                            onOpenOrgs,
                            onMore,
                            onMovements,
                            onApprovals,
                        )
                    }
                    Tab.TXS -> MovementsScreen(org.id)
                    Tab.DEBTS -> Soon("Deudas", "Lo que te deben y lo que debes, con sus pagos.")
                    Tab.ANALYSIS -> Soon("An\u00e1lisis", "Gastos por categor\u00eda, meses y presupuestos.")
                    Tab.MORE -> {
                        val user = session.user
                        // The theme is only persisted here, and this class reads theme from its
                        // constructor, so the change shows once a new instance is built with the
                        // stored value.
                        val onTheme: (ThemeMode) -> Unit = { newTheme ->
                            scope.launch { store.setTheme(newTheme) }
                        }
                        val onOpenOrgs: () -> Unit = { orgSheetVisible.value = true }
                        // Logout only runs in scope, and nothing in this class changes tab or the
                        // session view afterwards.
                        val onLogout: () -> Unit = { scope.launch { auth.logout() } }
                        // Null rather than a no-op lambda, so MoreScreen can omit the entry.
                        val onApprovals: (() -> Unit)? = if (canWrite) {
                            // quien no escribe no ve la entrada a aprobaciones (el Home la muestra igual)
                            { approvalsVisible.value = true }
                        } else null
                        MoreScreen(user, org, theme, onTheme, onOpenOrgs, onLogout, onApprovals)
                    }
                }
            }
        }
    }
}
