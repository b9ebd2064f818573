package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.AuthResponse
import com.daltaren.ecoghost.data.net.EcoApi
import com.daltaren.ecoghost.data.net.GoogleMobileRequest
import com.daltaren.ecoghost.data.net.LoginRequest
import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.data.net.RefreshRequest
import com.daltaren.ecoghost.data.net.SessionEvents
import com.daltaren.ecoghost.data.net.UserDto
import com.daltaren.ecoghost.data.net.apiJson
import com.daltaren.ecoghost.data.session.SessionStore
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.HttpException

/**
 * Mensaje accionable para el usuario a partir del error de una llamada al API.
 * En los 400 lee `message` del body JSON.
 */
fun errorMessage(e: Throwable): String = when {
    // Specific codes must come before the generic HttpException branch, which would otherwise
    // catch them.
    e is HttpException && e.code() == 401 -> "Correo o contraseña incorrectos"
    e is HttpException && e.code() == 429 -> "Demasiados intentos. Espera un minuto."
    e is HttpException && e.code() == 403 -> "Tu rol en esta organización no permite hacerlo"
    e is HttpException && e.code() == 400 -> e.apiMessage() ?: "Revisa los datos e inténtalo de nuevo"
    e is HttpException -> "El servidor respondió ${e.code()}. Inténtalo de nuevo."
    e is IOException -> "Sin conexión con el servidor"
    else -> "Algo salió mal: ${e.message ?: e.javaClass.simpleName}"
}

/** Para errores del intercambio OAuth de Google. */
fun googleErrorMessage(e: Throwable): String = when {
    e is HttpException && e.code() == 401 ->
        "La cuenta de Google no se pudo validar. Inténtalo de nuevo."
    else -> errorMessage(e)
}

/**
 * Any failure here gives null: a missing body, non-JSON, a non-object, or a non-primitive array
 * element. The caller then falls back to generic text.
 */
private fun HttpException.apiMessage(): String? = runCatching {
    val body = response()?.errorBody()?.string() ?: return null
    val message = (apiJson.parseToJsonElement(body) as JsonObject)["message"] ?: return null
    // An array such as ["a","b"] becomes "a. b".
    when (message) {
        is JsonArray -> message.joinToString(". ") {
            (it as JsonPrimitive).content
        }
        is JsonPrimitive -> message.content
        else -> null
    }
}.getOrNull()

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
                    _session.value = Session.Offline(errorMessage(error))
                }
            }
    }

    /**
     * Returns null on success, otherwise a user-facing error message.
     */
    suspend fun login(email: String, password: String): String? =
        enter { api.login(LoginRequest(email = email.trim(), password = password)) }
            ?.let(::errorMessage)

    suspend fun loginWithGoogle(idToken: String): String? =
        enter { api.loginWithGoogle(GoogleMobileRequest(idToken = idToken)) }
            ?.let(::googleErrorMessage)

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

    /** Vuelve a pedir las organizaciones del usuario (tras "Actualizar"). */
    suspend fun loadOrgs() {
        val response = api.me()
        open(response.user, response.organizations)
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
