// Stands in for Google's account service (a sign-in service, not rebuilt here). On a phone,
// Credential Manager reaches it through the platform's credential service; here that service is
// Robolectric's, so this shadow of it (named in robolectric.properties) answers getCredential with
// a Google ID token for the stub server's user [account] (EcoServer.googleToken), or with a
// cancellation when [account] is null, as when the user closes the account picker.
package stubs

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = CredentialManager::class, minSdk = 34)
class GoogleAccounts {
    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = account
        executor.execute {
            if (email == null) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "Se cerró el selector de cuentas"))
            } else {
                val google = GoogleIdTokenCredential.Builder().setId(email).setIdToken(EcoServer.googleToken(email)).build()
                callback.onResult(GetCredentialResponse(Credential(google.type, google.data)))
            }
        }
    }

    companion object {
        /** The account the user picks; null closes the picker. */
        @Volatile var account: String? = "gabi@eco.test"
    }
}
