package com.daltaren.ecoghost.data

import com.daltaren.ecoghost.data.net.apiJson

import java.io.IOException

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
