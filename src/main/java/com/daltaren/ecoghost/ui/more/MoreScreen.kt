/*
 * Lays out the Más tab from what the caller hands in: a user card, an organisation card with its
 * role and a switch row, theme chips, an optional approvals row and the sign-out row. It keeps no
 * state of its own, and every tap goes out through a callback. The selected theme chip is worked
 * out from the theme parameter on each recomposition. roleLabel comes from OrgList.kt in the same
 * package, and MoreRow draws each tappable row.
 */
package com.daltaren.ecoghost.ui.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.FactCheck
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.data.net.UserDto
import com.daltaren.ecoghost.ui.common.Avatar
import com.daltaren.ecoghost.ui.common.EcoCard
import com.daltaren.ecoghost.ui.common.SectionTitle
import com.daltaren.ecoghost.ui.entry.EcoChip
import com.daltaren.ecoghost.ui.theme.Eco
import com.daltaren.ecoghost.ui.theme.ThemeMode

/** Pestaña Más: usuario, organización, tema, aprobaciones y salida. */
@Composable
fun MoreScreen(
    user: UserDto,
    org: OrgDto,
    theme: ThemeMode,
    onTheme: (ThemeMode) -> Unit,
    onOpenOrgs: () -> Unit,
    onLogout: () -> Unit,
    onApprovals: (() -> Unit)?,
) {
    val colors = Eco.colors
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
    ) {
        Text(
            "Más",
            Modifier.padding(top = 16.dp, bottom = 8.dp),
            style = MaterialTheme.typography.headlineMedium,
        )
        EcoCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(user.name, size = 44)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(user.name, style = MaterialTheme.typography.titleSmall)
                    Text(user.email, color = colors.muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        SectionTitle("Organización")
        EcoCard(Modifier.fillMaxWidth()) {
            Column {
                Text(org.name, style = MaterialTheme.typography.titleSmall)
                // roleLabel turns the role code into words; for example "ADMIN" reads
                // "Administrador". An unknown code is shown as it comes.
                Text(roleLabel(org.role), color = colors.muted, style = MaterialTheme.typography.bodySmall)
                // The switch row sits inside the organisation card and only calls onOpenOrgs.
                MoreRow(Icons.Outlined.SwapHoriz, "Cambiar de organización", colors.accent, onOpenOrgs)
            }
        }

        SectionTitle("Tema")
        // The choice is stored by the caller; the selected chip follows the mode handed in.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // All three chips compare against the same theme value, so for SYSTEM, LIGHT or DARK
            // exactly one chip is selected.
            EcoChip("Sistema", theme == ThemeMode.SYSTEM) { onTheme(ThemeMode.SYSTEM) }
            EcoChip("Claro", theme == ThemeMode.LIGHT) { onTheme(ThemeMode.LIGHT) }
            EcoChip("Oscuro", theme == ThemeMode.DARK) { onTheme(ThemeMode.DARK) }
        }

        SectionTitle("Cuenta")
        // The caller passes null to users who may not see approvals.
        if (onApprovals != null) {
            // The row exists only when a callback is given.
            MoreRow(Icons.AutoMirrored.Outlined.FactCheck, "Aprobaciones", colors.text, onApprovals)
        }
        // Sign-out is always present and is drawn in the danger color.
        MoreRow(Icons.AutoMirrored.Outlined.Logout, "Cerrar sesión", colors.danger, onLogout)
    }
}

/** Fila pulsable con ícono y texto, del mismo color. */
@Composable
private fun MoreRow(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // clickable comes before padding, so the vertical padding is part of the tap target and the
    // ripple covers the whole row.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label names the action, so the icon has no content description.
        Icon(icon, null, Modifier.size(22.dp), tint = color)
        Spacer(Modifier.width(12.dp))
        // The text uses the same color as the icon, so one argument tints the whole row.
        Text(label, color = color, style = MaterialTheme.typography.titleSmall)
    }
}
