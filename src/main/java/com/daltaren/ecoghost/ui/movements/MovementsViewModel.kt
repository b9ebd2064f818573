package com.daltaren.ecoghost.ui.movements

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaren.ecoghost.data.FinanceRepository
import com.daltaren.ecoghost.data.Movement
import com.daltaren.ecoghost.data.errorMessage
import com.daltaren.ecoghost.data.net.EcoApi
import com.daltaren.ecoghost.data.net.TransactionDto
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Lista paginada de movimientos de la organización abierta. */
@HiltViewModel
class MovementsViewModel @Inject constructor(
    private val api: EcoApi,
    repo: FinanceRepository,
) : ViewModel() {

    // Tamaño de página de movimientos; una página más corta marca el final.
    private companion object {
        const val PAGE = 40
    }

    /**
     * Every page loaded so far; `items` is rebuilt from this whole list after each page.
     */
    private val raw = mutableListOf<TransactionDto>()
    private var page = 0
    private var end = false
    private var org: String? = null
    private var job: Job? = null

    var items by mutableStateOf<List<Movement>>(emptyList())
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /** Moneda de reporte si la valuación está activa; null si no. */
    var reportCurrency by mutableStateOf<String?>(null)
        private set

    init {
        // Recarga la lista cuando el repositorio avisa de cambios.
        viewModelScope.launch {
            // Change events are ignored until `open` has set an organization.
            repo.changes.collect { if (org != null) refresh() }
        }
    }

    fun open(orgId: String) {
        // Reopening the same organization keeps the loaded pages and fetches nothing.
        if (org == orgId) return
        org = orgId
        refresh()
        viewModelScope.launch {
            // A failed status call leaves `reportCurrency` null, just like disabled valuation.
            reportCurrency = runCatching { api.valuationStatus() }.getOrNull()
                ?.takeIf { it.enabled }?.reportCurrency
        }
    }

    fun refresh() {
        // A page still in flight belongs to the old list: it is dropped and page one asked for.
        job?.cancel(); loading = false
        raw.clear(); page = 0; end = false; items = emptyList()
        more()
    }

    fun more() {
        // Prevents overlapping requests and requests past the last page.
        if (loading || end) return
        loading = true
        job = viewModelScope.launch {
            // Pages start at 1, so after 2 loaded pages this asks for page 3.
            runCatching { api.transactions(PAGE, page + 1).data }
                .also { ensureActive() }
                .onSuccess { list ->
                    page++
                    end = list.size < PAGE
                    raw.addAll(list)
                    items = FinanceRepository.movements(raw)
                    error = null
                }
                .onFailure { error = errorMessage(it) }
            loading = false
        }
    }
}
