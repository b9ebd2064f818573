/*
 * Draws one organisation's home tab from the state its view model exposes. It shows a header with
 * the organisation picker and avatar, an optional error row with retry, and then the balance card,
 * pending approvals, valuation, accounts, debts and recent movements. Loading starts from a
 * LaunchedEffect keyed on the organisation id. Pull-to-refresh and the retry button both call the
 * same load with force = true. Until a home exists the column stops after the header and error,
 * and it shows a spinner only while there is no error. Two private helpers draw the account rows
 * and the debt lines.
 */
package com.daltaren.ecoghost.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.daltaren.ecoghost.data.Account
import com.daltaren.ecoghost.data.Money
import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.ui.common.AmountText
import com.daltaren.ecoghost.ui.common.Avatar
import com.daltaren.ecoghost.ui.common.CategoryBadge
import com.daltaren.ecoghost.ui.common.EcoCard
import com.daltaren.ecoghost.ui.common.MovementRow
import com.daltaren.ecoghost.ui.common.SectionTitle
import com.daltaren.ecoghost.ui.common.accountIcon
import com.daltaren.ecoghost.ui.theme.Eco
import com.daltaren.ecoghost.ui.theme.EcoColors
import com.daltaren.ecoghost.ui.theme.EcoShape

// Texto sobre la tarjeta hero: colors.hero es oscuro en los dos temas.
private val OnHero = Color.White

/**
 * Navigation is left entirely to the four callbacks. vm defaults to the hiltViewModel() instance,
 * so a caller can still pass another one.
 */
@Composable
fun HomeScreen(
    org: OrgDto,
    name: String,
    onOpenOrgs: () -> Unit,
    onMore: () -> Unit,
    onMovements: () -> Unit,
    onApprovals: () -> Unit,
    vm: HomeViewModel = hiltViewModel(),
) {
    // Keyed on the id, not the whole org, so a new copy of the same organisation does not reload.
    // Switching organisation cancels the previous effect and loads the new one without force.
    LaunchedEffect(org.id) { vm.load(org) }
    val colors = Eco.colors
    val home = vm.home
    val error = vm.error
    // The indicator follows vm.refreshing. A pull reloads with force = true, the same call the
    // retry button makes.
    PullToRefreshBox(
        isRefreshing = vm.refreshing,
        onRefresh = { vm.load(org, force = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // The column scrolls, which gives the pull gesture nested scrolling to react to. The
        // horizontal padding sits inside the scroll, so the margins scroll with the content.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            // Cabecera: la organización abre el selector; el avatar lleva a Más.
            Row(
                Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name and arrow whatever width the avatar leaves. With one
                // line and an ellipsis, a long name is cut instead of pushing the avatar off the
                // row, and that whole area is the tap target.
                Row(
                    Modifier.weight(1f).clickable(onClick = onOpenOrgs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        org.name,
                        style = MaterialTheme.typography.titleLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Icon(Icons.Outlined.ExpandMore, null, tint = colors.muted)
                }
                // clip comes before clickable so the press ripple is circular like the avatar. The
                // semantics label gives screen readers a name for a control that shows only a
                // picture.
                Box(
                    Modifier
                        .clip(CircleShape)
                        .clickable(onClick = onMore)
                        .semantics { contentDescription = "Más" },
                ) { Avatar(name) }
            }

            // On failure the last home stays below the error.
            if (error != null) {
                // The message takes the free width, so the retry button stays at the end however
                // long the text is.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(error, Modifier.weight(1f), color = colors.danger)
                    // Retries with force = true, exactly as pull-to-refresh does.
                    TextButton(onClick = { vm.load(org, force = true) }) {
                        HomeContentRetryLabel(colors).invoke(this)
                    }
                }
            }
            // With no home and no error a spinner shows. With an error and no home, only the error
            // row above is left.
            if (home == null) {
                if (error == null) {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = colors.accent)
                    }
                }
                // Leaves the column lambda early, so none of the cards below ever read a null
                // home.
                return@Column
            }

            // Saldo por moneda y el mes en la moneda base.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(colors.hero, EcoShape.card)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text("Saldo", color = OnHero.copy(alpha = 0.7f), style = MaterialTheme.typography.labelMedium)
                // An empty totals map is replaced by one zero in the base currency, so the card
                // never shows the label alone. A map holding two currencies draws two lines, one
                // per entry.
                home.totals.ifEmpty { mapOf(home.baseCurrency to 0L) }.forEach { (currency, amount) ->
                    AmountText(amount, currency, color = OnHero, style = MaterialTheme.typography.headlineMedium)
                }
                Spacer(Modifier.height(8.dp))
                // Both month columns weigh 1f, so income and expense each get half the width.
                Row {
                    Column(Modifier.weight(1f)) {
                        Text("Ingresos del mes", color = OnHero.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
                        AmountText(home.monthIncome, home.baseCurrency, prefix = "+", color = OnHero)
                    }
                    Column(Modifier.weight(1f)) {
                        Text("Gastos del mes", color = OnHero.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
                        // The prefix is the minus sign character, not a hyphen.
                        AmountText(home.monthExpense, home.baseCurrency, prefix = "−", color = OnHero)
                    }
                }
            }

            val pending = home.pending
            // The card appears when the two counts add up to more than zero, and each line inside
            // shows only for its own positive count. For example, review 2 and mine 0 shows just
            // "Por aprobar: 2", and a tap anywhere opens approvals.
            if (pending.review + pending.mine > 0) {
                // Clipping to the card shape before clickable keeps the ripple inside the rounded
                // corners.
                EcoCard(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .clip(EcoShape.card)
                        .clickable(onClick = onApprovals),
                ) {
                    Column {
                        if (pending.review > 0) {
                            Text("Por aprobar: ${pending.review}", color = colors.warning, style = MaterialTheme.typography.titleSmall)
                        }
                        if (pending.mine > 0) {
                            Text("Tuyas pendientes: ${pending.mine}", color = colors.muted, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }

            // A null report means no valuation card at all.
            home.report?.let { report ->
                EcoCard(Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    Column {
                        Text("Valoración", color = colors.muted, style = MaterialTheme.typography.labelMedium)
                        AmountText(report.total, report.currency, style = MaterialTheme.typography.titleMedium)
                        // The warning shows only when missingRates is above zero.
                        if (report.missingRates > 0) {
                            Text(
                                "falta tasa de ${report.missingRates} monedas",
                                color = colors.warning,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }

            SectionTitle("Cuentas")
            // One row per account, in the order home.accounts gives them.
            home.accounts.forEach { AccountRow(it, colors) }

            // The title shows when either side has amounts. Each DebtLine returns early on an
            // empty map, so with only receivables the section holds just "Te deben".
            if (home.receivable.isNotEmpty() || home.payable.isNotEmpty()) {
                SectionTitle("Deudas")
                DebtLine("Te deben", home.receivable, colors.income, colors)
                DebtLine("Debes", home.payable, colors.danger, colors)
            }

            // The trailing slot holds the content built by HomeContentSeeAllButton from
            // onMovements.
            SectionTitle(
                "Últimos movimientos",
                trailing = { HomeContentSeeAllButton(onMovements, colors).invoke() },
            )
            // The placeholder shows only for an empty list, and the forEach below then draws
            // nothing, so the two never appear together.
            if (home.recent.isEmpty()) {
                Text(
                    "Sin movimientos todavía",
                    Modifier.padding(vertical = 16.dp),
                    color = colors.muted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            home.recent.forEach { MovementRow(it) }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** Cuenta activa: ícono, nombre, saldo y lo que espera aprobación. */
@Composable
private fun AccountRow(a: Account, colors: EcoColors) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge icon comes from the account type through accountIcon, tinted with the accent
        // for every account.
        CategoryBadge(accountIcon(a.type), colors.accent)
        Spacer(Modifier.width(12.dp))
        // The name takes the space between the badge and the amounts and is cut with an ellipsis,
        // so the right column keeps its full width.
        Text(
            a.name,
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Column(horizontalAlignment = Alignment.End) {
            AmountText(a.balance, a.currency)
            // The pending line needs a positive pendingCount. A positive delta gets "+", while
            // zero or a negative delta gets no extra sign. For example, delta 500 with count 2
            // reads "+", then Money.format(500), then " por aprobar (2)".
            if (a.pendingCount > 0) {
                // Money.format already puts the minus sign on a negative delta.
                val sign = if (a.pendingDelta > 0) "+" else ""
                Text(
                    "$sign${Money.format(a.pendingDelta)} por aprobar (${a.pendingCount})",
                    color = colors.warning,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** Una línea de deudas con un importe por moneda; nada si no hay. */
@Composable
private fun DebtLine(label: String, amounts: Map<String, Long>, color: Color, colors: EcoColors) {
    // Draws nothing for an empty map, so the caller can pass either side without checking it
    // first.
    if (amounts.isEmpty()) return
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, Modifier.weight(1f), color = colors.muted, style = MaterialTheme.typography.bodyMedium)
        Column(horizontalAlignment = Alignment.End) {
            // One amount per currency, in the map's iteration order, all in the color passed in:
            // income for "Te deben" and danger for "Debes" at the call sites.
            amounts.forEach { (currency, amount) -> AmountText(amount, currency, color = color) }
        }
    }
}
