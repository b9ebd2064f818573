/*
 * Shared Compose building blocks for the app's screens. Icon and color helpers turn catalog
 * strings into Material outlined icons and opaque colors. Small drawing pieces render amounts with
 * a dimmed currency suffix, bordered cards, section headers, tinted badges and initial avatars.
 * MovementRow puts these together into one list row: the movement type picks the icon and tint,
 * plain string building forms the subtitle, and the right-hand column shows the signed amount and,
 * when a market currency is given, its converted equivalent or a missing-rate warning.
 */
package com.daltaren.ecoghost.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.AttachMoney
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Checkroom
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Construction
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.CurrencyExchange
import androidx.compose.material.icons.outlined.DesktopWindows
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Handshake
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Laptop
import androidx.compose.material.icons.outlined.LocalCafe
import androidx.compose.material.icons.outlined.LocalGasStation
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.SentimentSatisfied
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.ShowChart
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.daltaren.ecoghost.data.Money
import com.daltaren.ecoghost.data.Movement
import com.daltaren.ecoghost.ui.theme.Eco
import com.daltaren.ecoghost.ui.theme.EcoShape

/** Mapea cualquier nombre de ícono del catálogo al ícono outlined equivalente. */
fun categoryIcon(name: String?): ImageVector = when (name) {
    "shopping-cart" -> Icons.Outlined.ShoppingCart
    "plus-circle" -> Icons.Outlined.AddCircleOutline
    "coffee" -> Icons.Outlined.LocalCafe
    "dollar" -> Icons.Outlined.AttachMoney
    "laptop" -> Icons.Outlined.Laptop
    "wallet" -> Icons.Outlined.AccountBalanceWallet
    "medicine-box" -> Icons.Outlined.MedicalServices
    "credit-card" -> Icons.Outlined.CreditCard
    "car" -> Icons.Outlined.DirectionsCar
    "bank" -> Icons.Outlined.AccountBalance
    "code" -> Icons.Outlined.Code
    "fire" -> Icons.Outlined.LocalGasStation
    "gift" -> Icons.Outlined.CardGiftcard
    "home" -> Icons.Outlined.Home
    "read" -> Icons.Outlined.School
    "shop" -> Icons.Outlined.Storefront
    "skin" -> Icons.Outlined.Checkroom
    "swap" -> Icons.Outlined.SwapHoriz
    "team" -> Icons.Outlined.Groups
    "tool" -> Icons.Outlined.Build
    "wifi" -> Icons.Outlined.Wifi
    "build" -> Icons.Outlined.Construction
    "heart" -> Icons.Outlined.FavoriteBorder
    "phone" -> Icons.Outlined.PhoneAndroid
    "smile" -> Icons.Outlined.SentimentSatisfied
    "stock" -> Icons.Outlined.ShowChart
    "ellipsis" -> Icons.Outlined.MoreHoriz
    "desktop" -> Icons.Outlined.DesktopWindows
    "thunderbolt" -> Icons.Outlined.Bolt
    "transaction" -> Icons.Outlined.Handshake
    else -> Icons.Outlined.Category
}

/**
 * Matching is exact and case-sensitive, so any other string, including a lowercase "bank", falls
 * back to the wallet icon.
 */
fun accountIcon(type: String): ImageVector = when (type) {
    "DIGITAL" -> Icons.Outlined.CreditCard
    "CASH" -> Icons.Outlined.Payments
    "BANK" -> Icons.Outlined.AccountBalance
    else -> Icons.Outlined.AccountBalanceWallet
}

/** "#RRGGBB" -> Color opaco. null si es inválido. */
fun parseColor(hex: String?): Color? = runCatching {
    // Strips one leading '#', requires exactly six characters, prepends an "FF" alpha and parses
    // base 16; for example "#1E88E5" becomes 0xFF1E88E5, fully opaque. A three-character form like
    // "#FFF" fails the length check and returns null. Non-hex characters make toLong throw, and
    // runCatching turns that into null.
    hex?.removePrefix("#")?.takeIf { it.length == 6 }?.let { Color(("FF$it").toLong(16)) }
}.getOrNull()

/** Número de alta visibilidad, con currency como sufijo atenuado. */
@Composable
fun AmountText(
    amount: Long,
    currency: String?,
    modifier: Modifier = Modifier,
    prefix: String = "",
    color: Color = Eco.colors.text,
    style: TextStyle = MaterialTheme.typography.titleSmall,
    fontSize: TextUnit = style.fontSize * 0.72f,
) {
    // Number and currency go into one annotated string so they stay on a single Text line. The
    // suffix span overrides only the color, at 70% alpha, and the size, which by default is 72% of
    // the style's size; a 14sp style gives a suffix of about 10sp. A null or empty currency drops
    // the suffix and its leading space.
    val text = buildAnnotatedString {
        append(prefix + Money.format(amount))
        if (!currency.isNullOrEmpty()) {
            withStyle(SpanStyle(color = color.copy(alpha = 0.7f), fontSize = fontSize, fontWeight = FontWeight.SemiBold)) {
                append(" $currency")
            }
        }
    }
    // The color passed here applies to the prefix and number; the span above overrides it only for
    // the currency suffix.
    Text(text, modifier = modifier, color = color, maxLines = 1, style = style)
}

@Composable
fun EcoCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Background and border use the same card shape and are applied before padding, so the 14dp
    // inset falls inside the border rather than outside the card.
    Box(
        modifier = modifier
            .background(Eco.colors.surface, EcoShape.card)
            .border(1.dp, Eco.colors.line, EcoShape.card)
            .padding(14.dp),
    ) { content() }
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier, trailing: @Composable (() -> Unit)? = null) {
    // The title's weight of 1f takes all leftover width, which pushes the optional trailing
    // content to the right edge; a null trailing adds nothing.
    Row(
        modifier = modifier.padding(top = 20.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text.uppercase(),
            modifier = Modifier.weight(1f),
            color = Eco.colors.muted,
            style = MaterialTheme.typography.labelSmall,
        )
        trailing?.invoke()
    }
}

@Composable
fun CategoryBadge(icon: ImageVector, color: Color, size: Int = 38) {
    // The background is the tint at 14% alpha behind the full-strength icon, which is sized at 55%
    // of the box; the default 38 gives an icon of about 20.9dp.
    Box(
        modifier = Modifier
            .size(size.dp)
            .background(color.copy(alpha = 0.14f), EcoShape.card),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size((size * 0.55).dp), tint = color)
    }
}

@Composable
fun Avatar(name: String, size: Int = 34) {
    // Splits on single spaces, drops the blank pieces that double spaces leave, and uppercases the
    // first letter of at most two words, so "ana maría lópez" gives "AM". An empty or all-blank
    // name yields an empty string and a bare circle.
    val initials = name.split(" ").filter { it.isNotBlank() }.take(2)
        .joinToString("") { it.first().uppercase() }
    Box(
        modifier = Modifier.size(size.dp).background(Eco.colors.accentSoft, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(initials, color = Eco.colors.accent, style = MaterialTheme.typography.labelMedium)
    }
}

/** Fila de movimiento. */
@Composable
fun MovementRow(
    m: Movement,
    modifier: Modifier = Modifier,
    marketCurrency: String? = null,
) {
    val colors = Eco.colors
    // Transfers and exchanges get a fixed icon with a muted tint whatever their category. Every
    // other type uses its category icon and category color, falling back to muted when the color
    // is null or fails to parse.
    val iconAndTint: Pair<ImageVector, Color> = when (m.type) {
        "TRANSFER" -> Icons.Outlined.SwapHoriz to colors.muted
        "EXCHANGE" -> Icons.Outlined.CurrencyExchange to colors.muted
        else -> categoryIcon(m.categoryIcon) to (parseColor(m.categoryColor) ?: colors.muted)
    }
    // For an EXPENSE in account "Caja" with no category, sent via Telegram and PENDING, the result
    // is "Caja · Sin categoría · Telegram · por aprobar". Statuses other than PENDING and REJECTED
    // add nothing.
    val sub = buildString {
        append(m.accountName).append(" · ")
        when (m.type) {
            "TRANSFER", "EXCHANGE" -> append("→ ").append(m.toAccountName ?: "otra cuenta")
            else -> append(m.categoryName ?: "Sin categoría")
        }
        if (m.viaTelegram) append(" · Telegram")
        when (m.status) {
            "PENDING" -> append(" · por aprobar")
            "REJECTED" -> append(" · rechazado")
        }
    }
    Row(
        modifier = modifier.padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val (icon, tint) = iconAndTint
        CategoryBadge(icon, tint)
        Spacer(Modifier.width(12.dp))
        // The weight lets this text column take whatever width the badge and amount column leave,
        // so long descriptions are ellipsized while the amounts keep their natural width.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                m.description,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                sub,
                color = colors.muted,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.End) {
            // The sign is only a display prefix and the amount is passed through unchanged. INCOME
            // gets "+" in the income color, EXPENSE gets a "−" minus sign in the default text
            // color, and every other type shows an unsigned muted amount.
            when (m.type) {
                "INCOME" -> AmountText(m.amount, m.currency, prefix = "+", color = colors.income)
                "EXPENSE" -> AmountText(m.amount, m.currency, prefix = "−")
                else -> AmountText(m.amount, m.currency, color = colors.muted)
            }
            // An exchange adds a second, smaller line with the amount received in the destination
            // currency, but only when toAmount is present.
            if (m.type == "EXCHANGE" && m.toAmount != null) {
                AmountText(
                    m.toAmount, m.toCurrency, prefix = "+",
                    color = colors.muted, style = MaterialTheme.typography.bodySmall,
                )
            }
            // Equivalente en la moneda de mercado; si falta la tasa, se advierte.
            if (marketCurrency != null && m.currency != marketCurrency &&
                m.type != "TRANSFER" && m.type != "EXCHANGE"
            ) {
                // A known market amount is shown as an approximation. When it is null, only the
                // MISSING_RATE valuation status shows the warning; any other status leaves this
                // spot empty.
                if (m.marketAmount != null) {
                    AmountText(
                        m.marketAmount, marketCurrency, prefix = "≈ ",
                        color = colors.muted, style = MaterialTheme.typography.bodySmall,
                    )
                } else if (m.valuationStatus == "MISSING_RATE") {
                    Text("falta tasa", color = colors.warning, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
