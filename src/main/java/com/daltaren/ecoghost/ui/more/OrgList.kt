/*
 * Turns organisation role codes into Spanish labels and draws the organisation picker list. Each
 * organisation becomes a tappable row with its name, role label and base currency. The row whose
 * id matches current gets accent text and a check mark. A tap passes that organisation to onPick,
 * and nothing here changes state.
 */
package com.daltaren.ecoghost.ui.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.ui.theme.Eco

/** El rol de la organización en palabras; uno desconocido se muestra tal cual. */
internal fun roleLabel(role: String): String = when (role) {
    "OWNER" -> "Propietario"
    "ADMIN" -> "Administrador"
    "MEMBER" -> "Miembro"
    "VIEWER" -> "Solo lectura"
    else -> role
}

/** Lista de organizaciones del usuario; [current] sale marcada. */
@Composable
fun OrgList(orgs: List<OrgDto>, current: OrgDto?, onPick: (OrgDto) -> Unit) {
    val colors = Eco.colors
    // A plain Column: a user belongs to few organisations.
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Text(
            "Organizaciones",
            Modifier.padding(16.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        // Rows follow the order of the list. An empty list leaves only the title, and a null
        // current marks no row.
        orgs.forEach { org ->
            // Matched by id, so a refreshed copy of the current org is still marked.
            val selected = org.id == current?.id
            // clickable comes before padding, so the whole padded row is the tap target.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onPick(org) }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        org.name,
                        color = if (selected) colors.accent else colors.text,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Role and currency share one line; for example "ADMIN" with "EUR" reads
                    // "Administrador · EUR".
                    Text(
                        roleLabel(org.role) + " · " + org.baseCurrency,
                        color = colors.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The "Actual" description lets screen readers announce the marked organisation,
                // which others see from the accent color and the check.
                if (selected) Icon(Icons.Outlined.Check, "Actual", Modifier.size(20.dp), tint = colors.accent)
            }
        }
    }
}
