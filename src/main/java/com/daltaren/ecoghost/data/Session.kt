package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.data.net.UserDto

/**
 * Estado global de sesión de la app.
 *
 * Offline transporta por qué no se pudo validar la sesión.
 */
sealed interface Session {
    data object Loading : Session
    data class LoggedIn(
        val user: UserDto,
        val orgs: List<OrgDto>,
        val org: OrgDto?,
    ) : Session
    data object LoggedOut : Session
    /**
     * Holds the reason the session could not be validated.
     */
    data class Offline(val message: String) : Session
}
