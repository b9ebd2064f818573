// Stands in for Google's account service (a sign-in service, not rebuilt here). Credential Manager
// finds it through the manifest's CREDENTIAL_PROVIDER_KEY; it hands over a Google ID token for the
// stub server's user [account] (EcoServer.googleToken), or a cancellation when [account] is null,
// as when the user closes the account picker.
package stubs

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.ClearCredentialUnsupportedException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

class GoogleAccounts(context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = account
        executor.execute {
            if (email == null) {
                callback.onError(GetCredentialCancellationException("Se cerró el selector de cuentas"))
            } else {
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(email)
                    .setIdToken(EcoServer.googleToken(email))
                    .build()
                callback.onResult(GetCredentialResponse(credential))
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("No disponible")) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onError(ClearCredentialUnsupportedException("No disponible")) }

    companion object {
        /** The account the user picks; null closes the picker. */
        @Volatile var account: String? = "gabi@eco.test"
    }
}
