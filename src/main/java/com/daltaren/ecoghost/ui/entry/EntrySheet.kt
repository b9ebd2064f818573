/*
 * Shows a bottom sheet for recording an expense, income or transfer. EntrySheet loads an
 * EntryViewModel for the org and passes its state flows into the stateless EntryContent.
 * EntryContent reports every edit back as a complete new EntryForm through onChange, and sends
 * keypad presses through onKey. The form area scrolls above a fixed keypad and save buttons. Local
 * flags open a date dialog or a searchable category sheet. When a transfer's two accounts differ
 * in currency, a second amount field and a rate hint appear. The private helpers draw the amount
 * display, chips, labels and hint lines.
 */
package com.daltaren.ecoghost.ui.entry

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.daltaren.ecoghost.data.AmountInput
import com.daltaren.ecoghost.data.ApprovalsRepository
import com.daltaren.ecoghost.data.Category
import com.daltaren.ecoghost.data.CategoryGroup
import com.daltaren.ecoghost.data.Dates
import com.daltaren.ecoghost.data.EntryData
import com.daltaren.ecoghost.data.EntryType
import com.daltaren.ecoghost.data.Money
import com.daltaren.ecoghost.data.RateHint
import com.daltaren.ecoghost.data.RateHints
import com.daltaren.ecoghost.data.net.RateSuggestionDto
import com.daltaren.ecoghost.ui.common.parseColor
import com.daltaren.ecoghost.ui.theme.Eco
import com.daltaren.ecoghost.ui.theme.EcoShape
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Bottom sheet para anotar un movimiento. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EntrySheet(
    orgId: String,
    onDismiss: () -> Unit,
    onSaved: (queued: String?) -> Unit,
    model: EntryViewModel = hiltViewModel(),
) {
    // Keyed on orgId, so load runs once on entry and again only when orgId changes, not on every
    // recomposition.
    LaunchedEffect(orgId) { model.load(orgId) }
    val colors = Eco.colors
    // With skipPartiallyExpanded the sheet opens at full height and has no half-open resting
    // state.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
    )
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = EcoShape.sheet,
        containerColor = colors.surface,
    ) {
        // Each flow is collected separately, so an emission from any of them recomposes the
        // content. The onChange lambda hands patch a function that returns f and ignores the form
        // patch holds, so the form EntryContent built replaces the current one wholesale. In
        // onSave, the "another" branch does nothing, so the sheet stays open and shows the
        // summary. Otherwise onSaved receives the queued value and the caller decides whether to
        // close.
        EntryContent(
            form = model.form.collectAsState().value,
            data = model.data.collectAsState().value,
            saving = model.saving.collectAsState().value,
            error = model.error.collectAsState().value,
            summary = model.summary.collectAsState().value,
            suggestion = model.suggestion.collectAsState().value,
            onChange = { f -> model.patch { f } },
            onKey = model::onKey,
            onClose = onDismiss,
            onSave = { another ->
                model.save { queued ->
                    if (another) { /* se queda abierto, resumen visible */ }
                    else onSaved(queued)
                }
            },
        )
    }
}

/**
 * Holds no form state of its own: everything is read from the parameters and written back through
 * the callbacks. The only local state is the two picker-visibility flags.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun EntryContent(
    form: EntryForm,
    data: EntryData,
    saving: Boolean,
    error: String?,
    summary: String?,
    suggestion: RateSuggestionDto?,
    onChange: (EntryForm) -> Unit,
    onKey: (Char) -> Unit,
    onClose: () -> Unit,
    onSave: (another: Boolean) -> Unit,
) {
    val colors = Eco.colors
    // These flags use plain remember, not rememberSaveable, so an open picker closes if the
    // activity is recreated.
    var showDatePicker by remember { mutableStateOf(false) }
    var showCategoryPicker by remember { mutableStateOf(false) }

    // Both lookups give null when no account is chosen or the id is not in data.accounts. Either
    // null turns dualCurrency off.
    val accountMoney = data.accounts.firstOrNull { it.id == form.accountId }
    val toAccount = data.accounts.firstOrNull { it.id == form.toAccountId }
    // Solo los cambios de divisa son dos valores: la transferencia entre
    // cuentas de una misma moneda es un único monto.
    val dualCurrency = form.type == EntryType.TRANSFER &&
        accountMoney != null && toAccount != null &&
        toAccount.currency != accountMoney.currency
    // Both typed amounts are turned into cent values once here. They feed the rate hint and the
    // fallback rate below.
    val amountCents = AmountInput.cents(form.amount)
    val toCents = AmountInput.cents(form.toAmount)

    // El bloque de montos + categoría se desplaza; el teclado y los
    // botones quedan siempre a la vista.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp),
    ) {
        // weight(1f, fill = false) lets this block take at most the space left after the keypad
        // and buttons, and shrink to its content when shorter. verticalScroll handles whatever
        // does not fit.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
        ) {
            // Header compacto: título + cerrar
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Anotar",
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onClose) {
                    Icon(Icons.Outlined.Close, contentDescription = "Cerrar", tint = colors.muted)
                }
            }

            // 1. Tipo de movimiento
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(top = 4.dp)) {
                // The first two segments come from the list and the third is written out. All of
                // them pass a total of 3 to itemShape, so the corner shapes match a three-segment
                // row. Switching type copies only the type field, so the account, category and
                // amounts already entered are kept.
                listOf("Gasto" to EntryType.EXPENSE, "Ingreso" to EntryType.INCOME)
                    .forEachIndexed { i, (label, type) ->
                        SegmentedButton(
                            selected = form.type == type,
                            onClick = { onChange(form.copy(type = type)) },
                            shape = SegmentedButtonDefaults.itemShape(i, 3),
                            label = { Text(label) },
                        )
                    }
                SegmentedButton(
                    selected = form.type == EntryType.TRANSFER,
                    onClick = { onChange(form.copy(type = EntryType.TRANSFER)) },
                    shape = SegmentedButtonDefaults.itemShape(2, 3),
                    label = { Text("Traspaso") },
                )
            }

            // 2. El monto. Cambio de divisa: dos montos; se edita el que
            // está en foco.
            AmountField(
                value = form.amount,
                currency = accountMoney?.currency,
                focused = !form.typingTo || !dualCurrency,
                label = if (dualCurrency) "Das" else null,
                valueColor = if (form.type == EntryType.INCOME) colors.income else colors.text,
                onClick = { onChange(form.copy(typingTo = false)) },
            )
            // The first amount counts as focused unless the form is in dual mode with typingTo
            // set, so outside a currency exchange it always shows as focused. Its "Das" label, and
            // with it the focus border, appear only in dual mode. Tapping either field just moves
            // typingTo.
            if (dualCurrency) {
                // dualCurrency is only true when both accounts were found, so the !! on toAccount
                // here and on accountMoney below rely on that check.
                AmountField(
                    value = form.toAmount,
                    currency = toAccount!!.currency,
                    focused = form.typingTo,
                    label = "Recibes",
                    valueColor = colors.text,
                    onClick = { onChange(form.copy(typingTo = true)) },
                )
                // Pista de tasa: mercado + tu histórico
                val hint = RateHints.exchange(
                    accountMoney!!.currency, toAccount.currency, suggestion,
                    amountCents, toCents, form.date,
                )
                // When RateHints.exchange returns no hint, a rate is worked out from the two typed
                // amounts, but only when both are positive. This check also keeps amountCents away
                // from zero in the division.
                if (hint != null) {
                    // The callback receives the suggested cent value. It writes that value into
                    // toAmount as text via ApprovalsRepository.centsText and moves focus back to
                    // the first amount.
                    RateHintLines(hint, toAccount.currency) { from ->
                        // Completa el monto "recibes" desde la tasa sugerida
                        onChange(form.copy(toAmount = ApprovalsRepository.centsText(from), typingTo = false))
                    }
                } else if (amountCents > 0 && toCents > 0) {
                    // Multiplying by 100 before the integer division keeps the ratio in
                    // hundredths, the same scale as a cent amount, which is what Money.format
                    // receives. For example, 10000 and 10850 give 108. Any finer digits are
                    // truncated, not rounded.
                    val rate = toCents * 100 / amountCents
                    Text(
                        "tasa ${Money.format(rate)} ${toAccount.currency}/${accountMoney.currency}",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.muted,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // 3. Descripción libre
            OutlinedTextField(
                value = form.description,
                onValueChange = { onChange(form.copy(description = it)) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                placeholder = {
                    Text(
                        if (form.type == EntryType.TRANSFER) "Comentario (opcional)"
                        else "¿En qué / a quién? (opcional)",
                        color = colors.muted,
                    )
                },
                leadingIcon = {
                    Icon(Icons.Outlined.Edit, contentDescription = null, tint = colors.muted)
                },
                singleLine = true,
                shape = EcoShape.field,
                colors = fieldColors(),
            )

            // 4. Cuentas
            Label(
                when (form.type) {
                    // For income the chosen account is the one receiving money. For a transfer it
                    // is the source, and the destination row below becomes the target.
                    EntryType.INCOME -> "Cuenta destino"
                    EntryType.TRANSFER -> "Cuenta origen"
                    else -> "Cuenta"
                },
            )
            // Every account is offered here. Picking one does not touch toAccountId.
            ChipRow {
                data.accounts.forEach { acc ->
                    EcoChip(acc.name, selected = acc.id == form.accountId) {
                        onChange(form.copy(accountId = acc.id))
                    }
                }
            }
            // Transfers replace the category block with a destination-account row. Transfers
            // therefore never show category chips.
            if (form.type == EntryType.TRANSFER) {
                Label(
                    "Cuenta destino",
                    if (dualCurrency) "otra moneda: es un cambio" else null,
                )
                ChipRow {
                    // The account chosen as origin is left out, so this row cannot select it as
                    // the destination too.
                    data.accounts
                        .filter { it.id != form.accountId }
                        .forEach { acc ->
                            EcoChip(acc.name, selected = acc.id == form.toAccountId) {
                                onChange(form.copy(toAccountId = acc.id))
                            }
                        }
                }
            } else {
                // 5. Categoría (solo gasto/ingreso)
                Label("Categoría", "las que más usas")
                // Recomputed only when the type, the selected category or data changes; data is
                // compared by equals. Edits to amounts or text reuse the cached list.
                val quick = remember(form.type, form.categoryId, data) {
                    quickCategories(form, data)
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each chip passes the category's parsed color as tint. Tapping a chip stores
                    // only that category's id.
                    quick.forEach { cat ->
                        EcoChip(
                            label = cat.name,
                            selected = cat.id == form.categoryId,
                            tint = parseColor(cat.color),
                        ) { onChange(form.copy(categoryId = cat.id)) }
                    }
                    // The search chip is never shown as selected. It only opens the full
                    // CategoryPicker.
                    EcoChip("Buscar", selected = false, icon = Icons.Outlined.Search) {
                        showCategoryPicker = true
                    }
                }
            }

            // 6. Complementos
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The date chip is highlighted when the form date differs from LocalDate.now() in
                // the device's default zone, checked at composition time.
                EcoChip(
                    label = Dates.label(form.date),
                    selected = form.date != LocalDate.now(),
                    icon = Icons.Outlined.CalendarToday,
                ) { showDatePicker = true }
                // Toggling off only hides the notes field. Any text already in form.notes stays in
                // the form.
                EcoChip(
                    label = "Nota",
                    selected = form.showNotes,
                    icon = Icons.AutoMirrored.Outlined.Notes,
                ) { onChange(form.copy(showNotes = !form.showNotes)) }
            }
            if (form.showNotes) {
                OutlinedTextField(
                    value = form.notes,
                    onValueChange = { onChange(form.copy(notes = it)) },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    placeholder = { Text("Nota", color = colors.muted) },
                    minLines = 2,
                    shape = EcoShape.field,
                    colors = fieldColors(),
                )
            }
        }

        // Error / confirmación
        error?.let {
            // The error text sits outside the scrolling block, so it stays visible next to the
            // buttons.
            Text(
                it,
                color = colors.danger,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        // The confirmation line uses the income color and is limited to one line, so a long
        // summary is cut off.
        summary?.let {
            Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.CheckCircle,
                    contentDescription = null,
                    tint = colors.income,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    it,
                    color = colors.income,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                )
            }
        }

        // --- Fijo abajo: teclado + botones (siempre a la vista) ---
        Keypad(onKey)
        // Both buttons are disabled while saving, so a second tap cannot start another save until
        // the current one finishes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Calls onSave(true). EntrySheet then keeps the sheet open instead of calling onSaved.
            OutlinedButton(
                onClick = { onSave(true) },
                modifier = Modifier.weight(1f).height(48.dp),
                enabled = !saving,
                shape = EcoShape.field,
                border = BorderStroke(1.dp, colors.line),
            ) { Text("Guardar y otro", color = colors.text, softWrap = false, maxLines = 1) }
            Button(
                onClick = { onSave(false) },
                modifier = Modifier.weight(1f).height(48.dp),
                enabled = !saving,
                shape = EcoShape.field,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.accent,
                    contentColor = colors.onAccent,
                ),
            ) {
                // The spinner replaces the label while saving. The button keeps its 48dp height
                // either way.
                if (saving) {
                    CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
                } else {
                    Text("Guardar", softWrap = false, maxLines = 1)
                }
            }
        }
    }

    // The dialogs are composed after the main Column, only while their flag is set. Dismissing
    // without a pick clears the flag and leaves the form unchanged.
    if (showDatePicker) {
        DateDialog(form.date, onDismiss = { showDatePicker = false }) { picked ->
            onChange(form.copy(date = picked))
            showDatePicker = false
        }
    }
    // The type's enum name is passed as a string to groupsFor, the same call quickCategories
    // makes.
    if (showCategoryPicker) {
        CategoryPicker(
            groups = data.groupsFor(form.type.name),
            selectedId = form.categoryId,
            onDismiss = { showCategoryPicker = false },
        ) { id ->
            onChange(form.copy(categoryId = id))
            // The sheet closes right after a pick, so each opening allows at most one selection.
            showCategoryPicker = false
        }
    }
}

/** Las 5 categorías rápidas: tus más usadas para el tipo; si aún no hay
 *  usadas, las subcategorías de cada grupo (o la raíz si no tiene).
 *  Siempre incluye la seleccionada, al inicio. */
private fun quickCategories(form: EntryForm, data: EntryData): List<Category> {
    // Works from the same groups the search picker shows for this type, so quick chips and search
    // agree.
    val groups = data.groupsFor(form.type.name)
    // Roots and children are flattened into one list and indexed by id. If an id occurs twice,
    // associateBy keeps the last one.
    val all = groups.flatMap { listOf(it.root) + it.children }
    val byId = all.associateBy { it.id }
    // The usage list is read in its stored order. Ids no longer present in the groups are dropped
    // by mapNotNull.
    val usedIds = data.usage[form.type].orEmpty()
    // The fallback runs only when none of the used ids resolve. take(5) caps both branches. For
    // example, groups A(children a1, a2) and B(no children) give a1, a2, B.
    val used = usedIds.mapNotNull { byId[it] }.ifEmpty {
        groups.flatMap { it.children.ifEmpty { listOf(it.root) } }
    }.take(5)
    val selected = form.categoryId?.let { byId[it] }
    // If the selected category is already among the five it keeps its place. Otherwise it is put
    // in front, so the list can hold six entries.
    return if (selected != null && selected !in used) listOf(selected) + used else used
}

/**
 * Draws a large centered amount with an optional currency suffix. The border, and so the focused
 * highlight, is drawn only when a label is given. Without a label, focused has no visible effect.
 */
@Composable
private fun AmountField(
    value: String,
    currency: String?,
    focused: Boolean,
    label: String?,
    valueColor: Color,
    onClick: () -> Unit,
) {
    val colors = Eco.colors
    // clip comes before clickable so the touch ripple stays inside the card shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .clip(EcoShape.card)
            .clickable(onClick = onClick)
            .then(
                if (label != null)
                    Modifier.border(
                        1.dp,
                        if (focused) colors.accent else colors.line,
                        EcoShape.card,
                    )
                else Modifier,
            )
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (label != null) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = colors.muted)
        }
        Text(
            buildAnnotatedString {
                // The raw typed string goes through AmountInput.display. The currency code is
                // appended in a smaller, muted, semi-bold span.
                append(AmountInput.display(value))
                if (currency != null) {
                    withStyle(
                        SpanStyle(
                            fontSize = 20.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.muted,
                        ),
                    ) {
                        append(" $currency")
                    }
                }
            },
            style = MaterialTheme.typography.displayLarge,
            color = if (value.isEmpty()) colors.muted else valueColor,
            maxLines = 1,
        )
    }
}

/** Teclado numérico propio. */
@Composable
private fun Keypad(onKey: (Char) -> Unit) {
    val colors = Eco.colors
    // Each string is one row of three keys, and each character is sent as is to onKey. The comma
    // is the decimal key, and the backspace character is sent like any other key.
    val keys = listOf("123", "456", "789", ",0⌫")
    Column(
        modifier = Modifier.padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        keys.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Every key gets weight(1f), so the three keys in a row share the width equally.
                row.forEach { key ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(46.dp)
                            .clip(EcoShape.field)
                            .background(colors.surface2)
                            .border(1.dp, colors.line, EcoShape.field)
                            .clickable { onKey(key) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The backspace key shows an icon with a content description, but a tap
                        // still sends the '⌫' character.
                        if (key == '⌫') {
                            Icon(
                                Icons.AutoMirrored.Outlined.Backspace,
                                contentDescription = "Borrar",
                                tint = colors.text,
                            )
                        } else {
                            Text(key.toString(), style = MaterialTheme.typography.titleLarge)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Upper-cases the main text and appends the optional hint after a dot separator, using the muted
 * color at reduced opacity.
 */
@Composable
private fun Label(text: String, hint: String? = null) {
    val colors = Eco.colors
    Text(
        buildAnnotatedString {
            append(text.uppercase())
            if (hint != null) {
                withStyle(SpanStyle(color = colors.muted.copy(alpha = 0.7f), fontWeight = FontWeight.Medium)) {
                    append("  ·  $hint")
                }
            }
        },
        style = MaterialTheme.typography.labelSmall,
        color = colors.muted,
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
    )
}

/**
 * Wraps chips onto new lines with 8dp gaps in both directions. The account rows use it so that
 * long account lists wrap instead of overflowing.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = { content() },
    )
}

/** Chip de 36dp con la forma `field`. */
@Composable
fun EcoChip(
    label: String,
    selected: Boolean,
    icon: ImageVector? = null,
    tint: Color? = null,
    onClick: () -> Unit,
) {
    // In the selected state the accent color drives the border, text and icon, so tint is ignored.
    // Otherwise the icon uses tint and falls back to muted; tint affects only the icon.
    val colors = Eco.colors
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(EcoShape.field)
            .background(if (selected) colors.accentSoft else colors.surface)
            .border(
                1.dp,
                if (selected) colors.accent else colors.line,
                EcoShape.field,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                tint = if (selected) colors.accent else (tint ?: colors.muted),
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
        }
        Text(
            label,
            style = MaterialTheme.typography.labelLarge,
            color = if (selected) colors.accent else colors.text,
            maxLines = 1,
        )
    }
}

@Composable
private fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = Eco.colors.accent,
    unfocusedBorderColor = Eco.colors.line,
    focusedContainerColor = Eco.colors.surface,
    unfocusedContainerColor = Eco.colors.surface,
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateDialog(date: LocalDate, onDismiss: () -> Unit, onPicked: (LocalDate) -> Unit) {
    // The Material3 DatePicker works in UTC milliseconds, so the date is turned into UTC midnight
    // here. Converting back with UTC below returns the same calendar day in any device time zone.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC)
            .toInstant().toEpochMilli(),
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let {
                    // If no day is selected, "Listo" acts like a dismiss and the date is left
                    // unchanged.
                    onPicked(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate())
                } ?: onDismiss()
            }) { Text("Listo", color = Eco.colors.accent) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar", color = Eco.colors.muted) }
        },
    ) { DatePicker(state) }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CategoryPicker(
    groups: List<CategoryGroup>,
    selectedId: String?,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    val colors = Eco.colors
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = EcoShape.sheet,
        containerColor = colors.surface,
    ) {
        // The query lives inside the sheet content, which is dropped when showCategoryPicker turns
        // false, so each opening starts with an empty search.
        var query by remember { mutableStateOf("") }
        // Matching is a case-insensitive substring check. If a group's root matches, the group is
        // kept with all its children. Otherwise only the matching children are kept under the
        // root, and groups with no match are dropped. For example, "caf" over root Food with
        // children Café and Groceries yields Food with only Café.
        val filtered = remember(groups, query) {
            if (query.isBlank()) groups
            else groups.mapNotNull { g ->
                val root = g.root.takeIf { it.name.contains(query, ignoreCase = true) }
                val kids = g.children.filter { it.name.contains(query, ignoreCase = true) }
                when {
                    root != null -> g
                    kids.isNotEmpty() -> CategoryGroup(g.root, kids)
                    else -> null
                }
            }
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Text("Categoría", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                placeholder = { Text("Buscar categoría", color = colors.muted) },
                leadingIcon = {
                    Icon(Icons.Outlined.Search, contentDescription = null, tint = colors.muted)
                },
                singleLine = true,
                shape = EcoShape.field,
                colors = fieldColors(),
            )
            // The list has a fixed 420dp height, so it scrolls inside the sheet instead of growing
            // with the results.
            LazyColumn(modifier = Modifier.padding(top = 8.dp).height(420.dp)) {
                filtered.forEach { group ->
                    item(key = "h-${group.root.id}") {
                        Row(
                            Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The color dot falls back to muted when parseColor returns null.
                            Box(
                                Modifier.size(8.dp).clip(CircleShape)
                                    .background(parseColor(group.root.color) ?: colors.muted),
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                group.root.name.uppercase(),
                                style = MaterialTheme.typography.labelSmall,
                                color = colors.muted,
                            )
                        }
                    }
                    // The root is added after its children as its own row, so the group itself can
                    // be picked. This also holds when only children matched the query.
                    items(group.children + listOf(group.root), key = { it.id }) { cat ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(EcoShape.field)
                                .clickable { onPick(cat.id) }
                                .background(
                                    if (cat.id == selectedId) colors.accentSoft
                                    else Color.Transparent,
                                )
                                .padding(horizontal = 12.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                cat.name,
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.weight(1f),
                            )
                            // The check mark and the soft background both come from comparing
                            // against selectedId. The current choice is highlighted even after
                            // filtering.
                            if (cat.id == selectedId) {
                                Icon(
                                    Icons.Outlined.Check,
                                    contentDescription = null,
                                    tint = colors.accent,
                                    modifier = Modifier.size(20.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Líneas bajo los montos del cambio de divisa: el mercado primero y,
 *  debajo, tu tasa si la hay. Tocar la sugerencia completa el monto
 *  "recibes". */
@Composable
fun RateHintLines(hint: RateHint, currency: String, onUse: (Long) -> Unit) {
    // The market line is always shown. The personal rate line appears only when mine is present.
    val colors = Eco.colors
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            hint.market,
            style = MaterialTheme.typography.bodySmall,
            color = colors.muted,
            textAlign = TextAlign.Center,
        )
        hint.mine?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = colors.muted,
                textAlign = TextAlign.Center,
            )
        }
        // The suggestion button appears only when a suggested cent value exists. A tap passes that
        // value unchanged to onUse.
        hint.suggested?.let { value ->
            TextButton(onClick = { onUse(value) }) {
                // The suggested value is formatted with Money.format and followed by the currency
                // the caller passes in.
                Text(
                    "${Money.format(value)} $currency",
                    style = MaterialTheme.typography.labelMedium,
                    color = colors.accent,
                )
                Text(
                    "  ·  usar esta",
                    style = MaterialTheme.typography.labelMedium,
                    color = colors.accent,
                )
            }
        }
    }
}
