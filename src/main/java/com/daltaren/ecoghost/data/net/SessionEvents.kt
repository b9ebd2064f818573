package com.daltaren.ecoghost.data.net

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow

/** Avisos de la capa de red a la sesión: [expired] cuando el servidor ya no renueva el token. */
@Singleton
class SessionEvents @Inject constructor() {
    val expired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}
