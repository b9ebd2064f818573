/*
 * Keeps one organization's home summary as Compose state and fetches it from the repository. Calls
 * to load start a fetch that replaces any earlier one. Repository change events force a reload of
 * the last organization.
 */
package com.daltaren.ecoghost.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.daltaren.ecoghost.data.FinanceRepository
import com.daltaren.ecoghost.data.Home
import com.daltaren.ecoghost.data.errorMessage
import com.daltaren.ecoghost.data.net.OrgDto

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class HomeViewModel @Inject constructor(private val repo: FinanceRepository) : ViewModel() {
  /**
   * Null until the first load, so change events before then reload nothing.
   */
  private var loadedFor: OrgDto? = null
  private var job: Job? = null

  var home by mutableStateOf<Home?>(null)
    private set
  var error by mutableStateOf<String?>(null)
    private set
  var refreshing by mutableStateOf(false)
    private set

  // Reload the current organization whenever the repository reports a change.
  init {
    viewModelScope.launch { repo.changes.collect { loadedFor?.let { load(it, force = true) } } }
  }

  fun load(org: OrgDto, force: Boolean = false) {
    // Skips only when not forced, the id matches and data is present, so a load after a failed
    // fetch tries again.
    if (!force && loadedFor?.id == org.id && home != null) return
    // A new organization clears the old summary; reloading the same one keeps it visible while
    // refreshing.
    if (loadedFor?.id != org.id) home = null
    loadedFor = org
    refreshing = true
    // A fetch still running for an earlier call is cancelled, so only the last one shows.
    job?.cancel()
    job = viewModelScope.launch {
      // runCatching also catches cancellation, so the following ensureActive rethrows it and a
      // superseded fetch writes neither home nor error.
      runCatching { repo.home(org.baseCurrency) }
        .also { ensureActive() }
        .onSuccess { home = it; error = null }
        .onFailure { error = errorMessage(it) }
      // Only a job that was not cancelled gets here, so an old fetch never clears the flag of the
      // newer one.
      refreshing = false
    }
  }
}
