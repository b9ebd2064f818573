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
    private val c: EcoColors,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Copied to a local so the else branch sees it as non-null, because a property read on vm
        // cannot be smart-cast.
        val data = vm.data
        // The load error is checked before data, so a failed load shows the retry text instead of
        // an endless spinner.
        when {
            vm.loadError != null -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(vm.loadError!!, color = c.muted)
                    TextButton(
                        onClick = { vm.open(orgId) },
                    ) { EntrySheetOpenLabelContent(c) }
                }
            }

            data == null -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = c.accent)
                }
            }

            else -> {
                val form = vm.form
                val saving = vm.saving
                val error = vm.error
                val saved = vm.saved
                val rates = vm.rates
                // Keyed on vm only, so recompositions reuse the same callback objects until the
                // view model changes.
                val onChangeUpdate = remember(vm) { EntryChangeRef(vm) }
                val onFieldChange = remember(vm) { EntryFieldRef(vm) }
                // Rebuilt whenever orgId or either callback changes, so a save never calls stale
                // callbacks.
                val onSaveClick = remember(vm, orgId, onSaved, onDismiss) {
                    { allocate: Boolean ->
                        vm.save(orgId, allocate) { msg ->
                            onSaved(msg)
                            // Runs after onSaved, so the message is passed on before the sheet
                            // closes.
                            onDismiss()
                        }
                    }
                }
                EntryContent(
                    form = form,
                    data = data,
                    saving = saving,
                    error = error,
                    saved = saved,
                    rates = rates,
                    onChange = onChangeUpdate,
                    onField = onFieldChange,
                    onDismiss = onDismiss,
                    onSave = onSaveClick,
                )
            }
        }
    }

}
