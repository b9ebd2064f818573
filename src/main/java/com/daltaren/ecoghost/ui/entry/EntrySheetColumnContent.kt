/*
 * Renders the entry sheet body inside a caller's Column, choosing a state from the
 * EntryViewModel's flows: an error with a retry button, a loading spinner, or the full
 * EntryContent form. Edits, key presses and saves go back to the view model through remembered
 * callbacks. A save without "another" ends by calling onSaved and then onDismiss.
 */
package com.daltaren.ecoghost.ui.entry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daltaren.ecoghost.ui.theme.EcoColors

private class EntrySheetColumnContent(
    private val vm: EntryViewModel,
    private val onDismiss: () -> Unit,
    private val orgId: String,
    private val onSaved: (String) -> Unit,
    private val colors: EcoColors,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Copied to locals so every branch reads the same values of the view model's flows.
        val data = vm.data.collectAsState().value
        val error = vm.error.collectAsState().value
        when {
            // The error replaces the form only while no accounts are loaded; once accounts exist,
            // the error is passed to EntryContent instead.
            error != null && data.accounts.isEmpty() -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(error, color = colors.muted)
                    // Retry reloads with the same orgId this sheet was built with.
                    TextButton(
                        onClick = { vm.load(orgId) },
                    ) { Text("Reintentar", color = colors.accent) }
                }
            }

            // No accounts and no error counts as loading, so the spinner stays for as long as the
            // list is empty and no error is set.
            data.accounts.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = colors.accent)
                }
            }

            else -> {
                // These flows are collected only in this branch, so they are not subscribed while
                // loading or in error.
                val form = vm.form.collectAsState().value
                val saving = vm.saving.collectAsState().value
                val summary = vm.summary.collectAsState().value
                val suggestion = vm.suggestion.collectAsState().value
                // Each edit replaces the whole form with the one EntryContent sends; keying on vm
                // keeps the lambda stable across recompositions.
                val onChangeUpdate = remember(vm) { { f: EntryForm -> vm.patch { f } } }
                val onKeyPress = remember(vm) { { key: Char -> vm.onKey(key) } }
                // Rebuilt whenever either callback changes, so a save never calls stale callbacks.
                val onSaveClick = remember(vm, onSaved, onDismiss) {
                    { another: Boolean ->
                        vm.save { msg ->
                            // "Guardar y otro" stays open with the summary.
                            if (!another) {
                                // A null msg skips onSaved, but the sheet still closes; for
                                // example, msg "ok" with another false calls onSaved("ok") and
                                // then onDismiss.
                                msg?.let(onSaved)
                                onDismiss()
                            }
                        }
                    }
                }
                EntryContent(
                    form = form,
                    data = data,
                    saving = saving,
                    error = error,
                    summary = summary,
                    suggestion = suggestion,
                    onChange = onChangeUpdate,
                    onKey = onKeyPress,
                    onClose = onDismiss,
                    onSave = onSaveClick,
                )
            }
        }
    }

}
