package com.daltaren.ecoghost.data

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Sale el menú de cuentas de Google. Cancelled es el usuario dándole a cerrar.
 */
object GoogleSignIn {
  /**
   * Pide una cuenta con "Sign in with Google" y devuelve su ID token,
   * o el motivo por el que no se pudo.
   */
  suspend fun pick(activity: Context): GoogleResult {
    val request = GetCredentialRequest.Builder()
      .addCredentialOption(
        GetSignInWithGoogleOption.Builder("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build(),
      )
      .build()

    return try {
      // Credential Manager needs an activity context to show the account menu, and this call
      // suspends until the user picks an account or closes the menu.
      val response = CredentialManager.create(activity).getCredential(activity, request)
      val credential = response.credential
      // Only a custom credential of the Google ID token type can be parsed; any other type ends as
      // Failed.
      if (
        credential is CustomCredential &&
        credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
      ) {
        // createFrom throws GoogleIdTokenParsingException on malformed data, and the second catch
        // turns that into Failed.
        GoogleResult.Token(GoogleIdTokenCredential.createFrom(credential.data).idToken)
      } else {
        // La credencial devuelta no es un token de Google.
        GoogleResult.Failed("Google no devolvió ninguna cuenta")
      }
    } catch (e: GetCredentialException) {
      // Cancellation becomes Cancelled rather than Failed, so the caller can tell a closed menu
      // from a real error.
      credentialFailure(e)
    } catch (e: GoogleIdTokenParsingException) {
      GoogleResult.Failed("Google devolvió una respuesta que no se entiende")
    }
  }
}

/**
 * Traduce el fallo del Credential Manager a un GoogleResult.
 */
fun credentialFailure(e: GetCredentialException): GoogleResult = when (e) {
  // El usuario cerró el menú de cuentas.
  is GetCredentialCancellationException -> GoogleResult.Cancelled

  // No hay cuentas de Google disponibles.
  is NoCredentialException -> GoogleResult.Failed(
    "No hay ninguna cuenta de Google en este teléfono",
  )

  else -> GoogleResult.Failed("Google no dejó entrar: ${e.errorMessage ?: e.type}")
}
