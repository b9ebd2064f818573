/*
 * Picks the app's top-level screen from the auth repository's session state: a spinner while
 * loading, the login screen when logged out, an offline notice with retry, and for a signed-in
 * user either an organization picker or the main tabbed screen. Signed-in content runs under a
 * view-model store keyed to the user id. Main owns the tab, approvals and sheet flags and hands
 * them to the bottom bar and body. Retries and org picks are launched against the repository with
 * errors swallowed by runCatching, so the screen changes only when the session flow emits a new
 * state.
 */
package com.daltaren.ecoghost.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Handshake
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.daltaren.ecoghost.data.AuthRepository
import com.daltaren.ecoghost.data.Session
import com.daltaren.ecoghost.data.session.SessionStore
import com.daltaren.ecoghost.ui.entry.EntrySheet
import com.daltaren.ecoghost.ui.login.LoginScreen
import com.daltaren.ecoghost.ui.more.OrgList
import com.daltaren.ecoghost.ui.theme.Eco
import com.daltaren.ecoghost.ui.theme.EcoShape
import com.daltaren.ecoghost.ui.theme.ThemeMode
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Raíz de navegación según la sesión. */
@Composable
fun AppRoot(
    auth: AuthRepository,
    store: SessionStore,
    theme: ThemeMode,
) {
    // collectAsState recomposes AppRoot on every emission of the session flow, which switches the
    // branch below.
    val session by auth.session.collectAsState()
    val colors = Eco.colors
    Box(Modifier.fillMaxSize().background(colors.bg)) {
        // Binding the subject to s lets each branch read message, user and org from one smart-cast
        // snapshot.
        when (val s = session) {
            Session.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = colors.accent)
            }
            Session.LoggedOut -> LoginScreen()
            is Session.Offline -> {
                // Keyed on auth so the same suspend lambda is reused across recompositions and
                // rebuilt only if a different repository is passed in.
                // NonCancellable: restore() first shows Loading, which takes this screen and its scope away.
                val retry = remember(auth) { suspend { withContext(NonCancellable) { auth.restore() } } }
                Offline(s.message, retry)
            }
            is Session.LoggedIn -> UserViewModels(s.user.id) {
                if (s.org == null) {
                    PickOrg(s, auth)
                } else {
                    Main(s, auth, store, theme)
                }
            }
        }
    }
}

/** The signed-in screens' view models belong to that user's session, not to the activity. */
@Composable
private fun UserViewModels(userId: String, content: @Composable () -> Unit) {
    // The cast throws if the current owner lacks a default factory; delegating to it lets
    // viewModel() calls inside build view models with the same factory and creation extras as that
    // owner.
    val activity = checkNotNull(LocalViewModelStoreOwner.current) as HasDefaultViewModelProviderFactory
    // A new store is made only when userId changes, so switching organizations for the same user
    // keeps existing view models, while a different user starts empty.
    val owner = remember(userId) {
        object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory by activity {
            override val viewModelStore = ViewModelStore()
        }
    }
    // When the owner is replaced or this composable leaves composition (Loading, Offline or
    // LoggedOut), clear() runs onCleared on every view model in the store, so even a brief Offline
    // drops them.
    DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
    // viewModel() lookups inside content resolve against this per-user owner instead of the
    // activity.
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
}

@Composable
private fun Offline(message: String, onRetry: suspend () -> Unit) {
    // This scope is cancelled when Offline leaves composition, which is why the retry lambda wraps
    // restore() in NonCancellable.
    val scope = rememberCoroutineScope()
    val colors = Eco.colors
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            Icons.Outlined.CloudOff,
            null,
            Modifier.size(40.dp),
            tint = colors.muted,
        )
        Text(message, style = MaterialTheme.typography.titleMedium)
        Text("Revisa la conexión y vuelve a intentarlo.", color = colors.muted)
        // Any exception from the retry is discarded, so the button gives no direct feedback and
        // what follows depends only on the next session state.
        Button(
            onClick = { scope.launch { runCatching { onRetry() } } },
            shape = EcoShape.field,
            colors = ButtonDefaults.buttonColors(containerColor = colors.accent, contentColor = colors.onAccent),
        ) { Text("Reintentar") }
    }
}

@Composable
private fun PickOrg(session: Session.LoggedIn, repository: AuthRepository) {
    val scope = rememberCoroutineScope()
    Column(
        Modifier.fillMaxSize().statusBarsPadding().padding(top = 32.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // With no organizations the only action is reloading them; PickOrg is replaced by Main
        // once the session carries a non-null org.
        if (session.orgs.isEmpty()) {
            Text("No perteneces a ninguna organización todavía.", Modifier.padding(16.dp))
            TextButton(
                onClick = { scope.launch { runCatching { repository.loadOrgs() } } },
                Modifier.padding(horizontal = 8.dp),
            ) { Text("Actualizar") }
        } else {
            // Null goes where Main's sheet passes the current org, since nothing is selected yet.
            OrgList(session.orgs, null) { org -> scope.launch { runCatching { repository.selectOrg(org) } } }
        }
    }
}

@Composable
private fun Main(
    session: Session.LoggedIn,
    repository: AuthRepository,
    store: SessionStore,
    mode: ThemeMode,
) {
    // AppRoot calls Main only when org is non-null, so this return just narrows the type.
    val org = session.org ?: return
    // rememberSaveable keeps the tab and approvals flag across recreation (Tab is an enum, which
    // the saved state can hold), while the sheet and entry flags use remember and reset to closed.
    val tabState = rememberSaveable { mutableStateOf(Tab.HOME) }
    var tab by tabState
    // The State objects themselves, not just their values, are passed to MainBody so it can read
    // and change them.
    val orgSheetState = remember { mutableStateOf(false) }
    var orgSheet by orgSheetState
    var entry by remember { mutableStateOf(false) }
    val approvalsState = rememberSaveable { mutableStateOf(false) }
    var approvals by approvalsState
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val colors = Eco.colors
    // Roles are compared as literal strings: any role other than "VIEWER", even an unknown one,
    // can write, and only OWNER or ADMIN administer; for "MEMBER", canWrite is true and canAdmin
    // false.
    val canWrite = org.role != "VIEWER"
    val canAdmin = org.role == "OWNER" || org.role == "ADMIN"

    // Back on a non-home tab returns to HOME; on HOME the handler is disabled and back goes to the
    // activity.
    BackHandler(enabled = tab != Tab.HOME) { tab = Tab.HOME }

    // Selecting any tab, including the current one, also clears the approvals flag.
    Scaffold(
        snackbarHost = { SnackbarHost(snack) },
        containerColor = colors.bg,
        bottomBar = {
            BottomBar(
                tab = tab,
                canWrite = canWrite,
                onTabSelected = {
                    tab = it
                    approvals = false
                },
                onAdd = { entry = true },
            )
        },
    ) { padding ->
        MainBody(org, canAdmin, approvalsState, scope, session, tabState, mode, store, repository, canWrite, snack, orgSheetState)(padding)
    }

    // Drawn after the Scaffold so it appears over the current screen. It stays visible until
    // onDismiss or onSaved resets the flag.
    if (entry) {
        // onSaved receives an optional message: null just closes the sheet, a non-null one closes
        // it and shows the text in the snackbar.
        EntrySheet(orgId = org.id, onDismiss = { entry = false }, onSaved = { m -> entry = false; m?.let { scope.launch { snack.showSnackbar(it) } } })
    }
    // Nothing in Main itself sets orgSheet true; its state object goes to MainBody.
    if (orgSheet) {
        ModalBottomSheet(
            onDismissRequest = { orgSheet = false },
            shape = EcoShape.sheet,
            containerColor = colors.surface,
        ) {
            // The sheet closes before selectOrg is launched, so it is not left open while the
            // switch runs; failures are ignored.
            OrgList(session.orgs, org) { picked ->
                orgSheet = false
                scope.launch { runCatching { repository.selectOrg(picked) } }
            }
        }
    }
}

/** Marcador "Próximamente" para secciones que llegan en una versión futura. */
@Composable
fun Soon(title: String, detail: String) {
    val colors = Eco.colors
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        // The fixed "next version" line is appended after a newline to whatever detail is given.
        Text(detail + "\nLlega en la próxima versión.", Modifier.padding(top = 8.dp), color = colors.muted)
    }
}

@Composable
private fun BottomBar(
    tab: Tab,
    canWrite: Boolean,
    onTabSelected: (Tab) -> Unit,
    onAdd: () -> Unit,
) {
    val colors = Eco.colors
    Column(Modifier.background(colors.surface).navigationBarsPadding()) {
        HorizontalDivider(color = colors.line)
        Row(
            Modifier.fillMaxWidth().height(64.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TabItem(Icons.Outlined.Home, "Inicio", tab == Tab.HOME, Modifier.weight(1f)) { onTabSelected(Tab.HOME) }
            TabItem(Icons.Outlined.ReceiptLong, "Movim.", tab == Tab.TXS, Modifier.weight(1f)) { onTabSelected(Tab.TXS) }
            // Viewers get four equal-weight tabs; writers get a fifth centre cell of the same
            // weight holding the add button.
            if (canWrite) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Box(
                        Modifier.size(48.dp).clip(EcoShape.fab).background(colors.accent).clickable(onClick = onAdd),
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Outlined.Add, "Anotar", Modifier.size(28.dp), tint = colors.onAccent) }
                }
            }
            TabItem(Icons.Outlined.Handshake, "Deudas", tab == Tab.DEBTS, Modifier.weight(1f)) { onTabSelected(Tab.DEBTS) }
            TabItem(Icons.Outlined.Insights, "Análisis", tab == Tab.ANALYSIS, Modifier.weight(1f)) { onTabSelected(Tab.ANALYSIS) }
        }
    }
}

@Composable
private fun TabItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colors = Eco.colors
    // The selected tab uses the accent colour for both icon and label, the rest use muted; the
    // icon has no description because the label beside it names the tab.
    val tint = if (selected) colors.accent else colors.muted
    // fillMaxSize inside the weighted 64 dp cell makes the whole cell the click target, not just
    // the icon and text.
    Column(
        modifier.fillMaxSize().clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, Modifier.size(24.dp), tint = tint)
        Text(label, color = tint, style = MaterialTheme.typography.labelMedium)
    }
}
