package com.daltaren.ecoghost.ui.approvals

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaren.ecoghost.data.ApprovalsRepository
import com.daltaren.ecoghost.data.Dates
import com.daltaren.ecoghost.data.EntryData
import com.daltaren.ecoghost.data.EntryRepository
import com.daltaren.ecoghost.data.errorMessage
import com.daltaren.ecoghost.data.net.ApprovalCountsDto
import com.daltaren.ecoghost.data.net.ApprovalItemDto
import com.daltaren.ecoghost.data.net.RateSuggestionDto
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Approvals state. The default scope is chosen by the caller (review for approvers,
 * mine otherwise) when the org changes, and kept otherwise. */
class ApprovalsViewModel @Inject constructor(
    private val repo: ApprovalsRepository,
    private val entry: EntryRepository
) : ViewModel() {
    private var orgId: String? = null
    private var listJob: Job? = null
    private var ratesJob: Job? = null

    var scope: String by mutableStateOf("review"); private set
    var items: List<ApprovalItemDto> by mutableStateOf(emptyList()); private set
    var counts: ApprovalCountsDto by mutableStateOf(ApprovalCountsDto()); private set
    var loading: Boolean by mutableStateOf(false); private set
    var busy: Boolean by mutableStateOf(false); private set
    var error: String? by mutableStateOf(null); private set
    var data: EntryData? by mutableStateOf(null); private set

    /** FX suggestion; null until fetched (or not applicable). */
    var rates: RateSuggestionDto? by mutableStateOf(null); private set

    fun loadRates(item: ApprovalItemDto) {
        // Cleared and cancelled before the kind check, so a suggestion fetched for an earlier item
        // never shows for a non-exchange item or while the new fetch runs.
        rates = null
        ratesJob?.cancel()
        if (item.kind != "EXCHANGE") return
        ratesJob = viewModelScope.launch {
            rates = entry.rates(Dates.localDate(item.date))
        }
    }

    /** Enter the screen. `canApprove` picks the default scope for a new org. */
    fun open(org: String, canApprove: Boolean) {
        // The scope is reset only when the org differs, so reopening the same org keeps the scope
        // the user last picked.
        if (orgId != org) {
            orgId = org
            scope = if (canApprove) "review" else "mine"
            data = null
        }
        refresh()
        // A failed load is dropped without setting an error; data stays empty for a new org.
        viewModelScope.launch { runCatching { entry.load(org) }.onSuccess { data = it } }
    }

    fun changeScope(s: String) { scope = s; refresh() }

    fun refresh() {
        loading = true
        // Only the last scope's answer is kept.
        listJob?.cancel()
        listJob = viewModelScope.launch {
            runCatching { repo.list(scope) }
                .also { ensureActive() }
                .onSuccess { items = it.data; counts = it.counts; error = null }
                .onFailure { error = errorMessage(it) }
            loading = false
        }
    }

    /** Run an action, report the outcome via [onMessage], then refresh. */
    fun act(done: String, onMessage: (String) -> Unit, block: suspend ApprovalsRepository.() -> Unit) {
        busy = true
        viewModelScope.launch {
            runCatching { repo.block() }
                .onSuccess { onMessage(done) }
                .onFailure { onMessage(errorMessage(it)) }
            busy = false
            // Refreshes after both success and failure, so the list matches the server after every
            // action.
            refresh()
        }
    }
}
