package com.daltaren.ecoghost.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltaren.ecoghost.data.AuthRepository
import com.daltaren.ecoghost.data.GoogleResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Entrada: correo/contraseña o Google. */
@HiltViewModel
class LoginViewModel @Inject constructor(private val auth: AuthRepository) : ViewModel() {

    /**
     * Set just before a request starts and cleared when it finishes, so the UI can show progress.
     */
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun login(email: String, password: String) {
        // Blank input is rejected locally and no request is sent.
        if (email.isBlank() || password.isBlank()) {
            error = "Escribe tu correo y tu contraseña"
            return
        }
        loading = true
        error = null
        viewModelScope.launch {
            // El repositorio devuelve el mensaje de error, o null si el inicio de sesión fue bien.
            error = auth.login(email, password)
            loading = false
        }
    }

    /** Flujo Google: `pick` obtiene el resultado y, si hay token, el repo inicia sesión con él. */
    fun google(pick: suspend () -> GoogleResult) {
        loading = true
        error = null
        viewModelScope.launch {
            // `pick` runs inside the coroutine, so `loading` is already true while it suspends.
            when (val picked = pick()) {
                is GoogleResult.Token -> error = auth.loginWithGoogle(picked.idToken)
                // Backing out of the Google picker clears any earlier message instead of showing
                // one.
                GoogleResult.Cancelled -> error = null // no es un error
                is GoogleResult.Failed -> error = picked.message
            }
            loading = false
        }
    }
}
