package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.AuthResponse
import com.daltaren.ecoghost.data.net.EcoApi
import com.daltaren.ecoghost.data.net.GoogleMobileRequest
import com.daltaren.ecoghost.data.net.LoginRequest
import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.data.net.RefreshRequest
import com.daltaren.ecoghost.data.net.SessionEvents
import com.daltaren.ecoghost.data.net.UserDto
import com.daltaren.ecoghost.data.session.SessionStore

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import retrofit2.HttpException

/**
 * Fuente de la verdad de la sesión.
 *
 * Guarda los tokens vía [SessionStore], restaura la sesión con `api.me()`
 * y deja el estado en un [StateFlow] que la UI observa.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val api: EcoApi,
    private val store: SessionStore,
    events: SessionEvents,
) {
    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the expired-events
     * collector or restore.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starting in Loading when tokens exist keeps the UI off the login screen until restore()
     * decides.
     */
    private val _session = MutableStateFlow<Session>(
        if (store.tokens != null) Session.Loading else Session.LoggedOut,
    )
    val session: StateFlow<Session> = _session

    init {
        // La sesión expirada llega por un SharedFlow; aquí solo cerramos el estado.
        scope.launch { events.expired.collect { _session.value = Session.LoggedOut } }
        if (store.tokens != null) scope.launch { restore() }
    }

    /** Valida el token guardado (401 → sesión muerta; otro error → offline reversible). */
    suspend fun restore() {
        // Set again so a retry from Offline shows Loading.
        _session.value = Session.Loading
        runCatching { api.me() }
            .onSuccess { response -> open(response.user, response.organizations) }
            .onFailure { error ->
                if (error is HttpException && error.code() == 401) {
                    store.clear()
                    _session.value = Session.LoggedOut
                } else {
                    // Cualquier otro fallo no expulsa al usuario: se pasa a offline
                    // sin limpiar los tokens guardados.
                    _session.value = Session.Offline(error.errorMessage())
                }
            }
    }

    /**
     * Returns null on success, otherwise a user-facing error message.
     */
    suspend fun login(email: String, password: String): String? =
        enter { api.login(LoginRequest(email = email.trim(), password = password)) }
            ?.errorMessage()

    suspend fun loginWithGoogle(idToken: String): String? =
        enter { api.loginWithGoogle(GoogleMobileRequest(idToken = idToken)) }
            ?.googleErrorMessage()

    private suspend fun enter(call: suspend () -> AuthResponse): Throwable? =
        runCatching {
            val response = call()
            // Tokens are saved before open(), and any throw in call() skips saving, so a failed
            // login leaves the stored tokens untouched.
            store.saveTokens(response.tokens)
            open(response.user, response.organizations)
        }
            .exceptionOrNull()

    private suspend fun open(user: UserDto, orgs: List<OrgDto>) {
        // Prefer the saved org; otherwise pick one only when exactly one exists. With orgs [A, B]
        // and no saved match, org stays null so the user must choose.
        val org = orgs.firstOrNull { it.id == store.orgId } ?: orgs.singleOrNull()
        org?.let { store.setOrg(it.id) }
        _session.value = Session.LoggedIn(user, orgs, org)
    }

    /** Cambia el cortijo activo y persiste su id para la próxima apertura. */
    suspend fun selectOrg(org: OrgDto) {
        store.setOrg(org.id)
        // The org id is persisted even when not logged in; only the in-memory state requires
        // LoggedIn.
        val current = _session.value as? Session.LoggedIn ?: return
        _session.value = current.copy(org = org)
    }

    /** Cierra la sesión en servidor (si hay tokens) y borra los tokens locales. */
    suspend fun logout() {
        val tokens = store.tokens
        if (tokens != null) {
            // El servidor puede estar caído; limpiar local prima sobre el logout remoto.
            runCatching { api.logout(RefreshRequest(tokens.refreshToken)) }
        }
        store.clear()
        _session.value = Session.LoggedOut
    }
}
