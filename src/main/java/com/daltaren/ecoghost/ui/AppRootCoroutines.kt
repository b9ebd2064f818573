/*
 * Top-level suspend wrappers that forward app-root actions to the snackbar host, the auth
 * repository or a lambda supplied by the caller.
 */
package com.daltaren.ecoghost.ui

import androidx.compose.material3.SnackbarHostState
import com.daltaren.ecoghost.data.AuthRepository
import com.daltaren.ecoghost.data.net.OrgDto

// The snackbar result is discarded; only the message is shown.
suspend fun showMessage(snack: SnackbarHostState, msg: String) = snack.showSnackbar(msg).let {}
suspend fun selectOrg(repository: AuthRepository, dto: OrgDto) = repository.selectOrg(dto)
/**
 * Runs the given lambda in the caller's coroutine, and its exceptions propagate unchanged.
 */
suspend fun retryOffline(retry: suspend () -> Unit) = retry()
suspend fun logoutAuth(repository: AuthRepository) = repository.logout()
