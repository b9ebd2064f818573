package com.daltaren.ecoghost.data

/** Resultado de la captura de token de Google. */
sealed interface GoogleResult {
    data class Token(val idToken: String) : GoogleResult
    /**
     * Unlike Failed, Cancelled carries no message.
     */
    data object Cancelled : GoogleResult
    data class Failed(val message: String) : GoogleResult
}
