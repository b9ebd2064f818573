package com.daltaren.ecoghost.ui.entry

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaren.ecoghost.data.AmountInput
import com.daltaren.ecoghost.data.EntryData
import com.daltaren.ecoghost.data.EntryRepository
import com.daltaren.ecoghost.data.EntryType
import com.daltaren.ecoghost.data.Money
import com.daltaren.ecoghost.data.errorMessage
import com.daltaren.ecoghost.data.net.RateSuggestionDto
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Hoja "Anotar": el formulario, los catálogos de la organización y el envío. */
@HiltViewModel
class EntryViewModel @Inject constructor(private val repo: EntryRepository) : ViewModel() {
    private var orgId: String? = null
    private var ratesJob: Job? = null

    private val _form = MutableStateFlow(EntryForm())
    val form: StateFlow<EntryForm> = _form
    private val _data = MutableStateFlow(EntryData(emptyList(), emptyList(), emptyMap(), null))
    val data: StateFlow<EntryData> = _data
    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error
    /** Una línea con lo último anotado ("Guardar y otro"). */
    private val _summary = MutableStateFlow<String?>(null)
    val summary: StateFlow<String?> = _summary
    /** Tasas del día del formulario, para la pista del cambio de divisa. */
    private val _suggestion = MutableStateFlow<RateSuggestionDto?>(null)
    val suggestion: StateFlow<RateSuggestionDto?> = _suggestion

    fun load(orgId: String) {
        this.orgId = orgId
        // A new opening shows no message left from the last one.
        _error.value = null
        _summary.value = null
        viewModelScope.launch {
            runCatching { repo.load(orgId) }
                .onSuccess { d -> _data.value = d; patch { it.copy(accountId = d.preferredAccountId) } }
                .onFailure { _error.value = errorMessage(it) }
        }
        rates(_form.value.date)
    }

    fun patch(change: (EntryForm) -> EntryForm) {
        val old = _form.value
        val f = change(old)
        // El destino nunca es la misma cuenta de origen.
        _form.value = if (f.toAccountId == f.accountId) f.copy(toAccountId = null) else f
        if (f.date != old.date) rates(f.date)
    }

    fun onKey(key: Char) = patch { f ->
        // Only an exchange shows the received amount; otherwise keys go to the given amount, the
        // one EntryContent shows focused.
        if (f.typingTo && exchange(f)) f.copy(toAmount = AmountInput.press(f.toAmount, key))
        else f.copy(amount = AmountInput.press(f.amount, key))
    }

    /** Envía el formulario; [onDone] recibe el aviso de "pendiente de aprobación", o null. */
    fun save(onDone: (queued: String?) -> Unit) {
        val org = orgId ?: return
        val d = _data.value
        val draft = _form.value.draft()
        // Nothing is sent while a datum is missing; the first one is shown.
        EntryRepository.missing(draft, d)?.let { _error.value = it; return }
        _saving.value = true
        viewModelScope.launch {
            runCatching { repo.save(org, draft, d) }
                .onSuccess { status ->
                    val pending = status == "PENDING"
                    val currency = d.accounts.first { it.id == draft.accountId }.currency
                    _summary.value = "${draft.type.label} de ${Money.format(draft.amount, currency)} " +
                        (if (draft.type == EntryType.TRANSFER) "anotada" else "anotado") +
                        (if (pending) " · espera aprobación" else "")
                    // Type, accounts and date stay for the next one.
                    _form.value = _form.value.copy(
                        amount = "", toAmount = "", typingTo = false,
                        categoryId = null, description = "", notes = "",
                    )
                    _error.value = null
                    onDone(if (pending) "Anotado. Queda pendiente de aprobación." else null)
                }
                .onFailure { _error.value = errorMessage(it) }
            _saving.value = false
        }
    }

    private fun rates(day: LocalDate) {
        // Only the last chosen day's answer is kept.
        ratesJob?.cancel()
        ratesJob = viewModelScope.launch { _suggestion.value = repo.rates(day) }
    }

    private fun exchange(f: EntryForm): Boolean {
        val accounts = _data.value.accounts
        val from = accounts.firstOrNull { it.id == f.accountId }?.currency
        val to = accounts.firstOrNull { it.id == f.toAccountId }?.currency
        return f.type == EntryType.TRANSFER && from != null && to != null && from != to
    }
}
