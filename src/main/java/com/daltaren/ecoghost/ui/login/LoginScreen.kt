/*
 * Shows the sign-in form and hands both ways in to LoginViewModel. The email and password fields
 * keep their text locally, and "Entrar" passes them to vm.login. The Google button instead gives
 * vm.google a lambda that opens the account picker on the current activity. vm.loading disables
 * both buttons and swaps the first label for a spinner, and vm.error shows above them.
 */
package com.daltaren.ecoghost.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.daltaren.ecoghost.R
import com.daltaren.ecoghost.data.GoogleSignIn
import com.daltaren.ecoghost.ui.theme.Eco
import com.daltaren.ecoghost.ui.theme.EcoShape

/** Pantalla de entrada: correo y contraseña, o Google. */
@Composable
fun LoginScreen(vm: LoginViewModel = hiltViewModel()) {
    val colors = Eco.colors
    // Credential Manager needs the activity, which is the context the screen runs in.
    val activity = LocalContext.current
    // rememberSaveable keeps the typed text across rotation and process recreation. The view model
    // sees it only when a button is pressed.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // imePadding comes before verticalScroll, so the keyboard shrinks the scroll area and the
    // lower fields and buttons can still be scrolled into view above it.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            stringResource(R.string.app_name),
            Modifier.padding(top = 48.dp),
            color = colors.accent,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text("Las cuentas de tu organización, al día.", color = colors.muted)
        // The email keyboard type only changes the keyboard layout; nothing here checks the
        // address.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            label = { Text("Correo") },
            singleLine = true,
            shape = EcoShape.field,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        // The transformation masks only what is drawn; the state still holds the plain password.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Contraseña") },
            singleLine = true,
            shape = EcoShape.field,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        // The error of the last attempt; the view model clears it when a new one starts.
        vm.error?.let { Text(it, color = colors.danger) }
        // Sends both fields exactly as typed, with no trimming. The button is disabled while a
        // request runs, so repeated taps do not start another one.
        Button(
            onClick = { vm.login(email, password) },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !vm.loading,
            shape = EcoShape.field,
            colors = ButtonDefaults.buttonColors(containerColor = colors.accent, contentColor = colors.onAccent),
        ) {
            // While a request runs the spinner takes the label's place.
            if (vm.loading) {
                // A disabled button switches to the disabled container color, so the accent
                // spinner stays visible instead of blending into an accent container.
                CircularProgressIndicator(Modifier.size(20.dp), color = colors.accent, strokeWidth = 2.dp)
            } else {
                Text("Entrar")
            }
        }
        // The picker is passed as a lambda so the view model decides when to open it. The lambda
        // captures the activity read above.
        OutlinedButton(
            onClick = { vm.google { GoogleSignIn.pick(activity) } },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !vm.loading,
            shape = EcoShape.field,
        ) { Text("Entrar con Google", color = colors.text) }
    }
}
