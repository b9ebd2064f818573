/*
 * Hosts the Compose UI. It keeps the splash screen up while the session is restoring, then draws
 * the screens in the theme mode read from the session store. The resolved dark flag sets the style
 * of the transparent system bars and goes to EcoTheme along with the mode. The injected repository
 * and store reach AppRoot through MainContent.
 */
package com.daltaren.ecoghost

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.daltaren.ecoghost.data.AuthRepository
import com.daltaren.ecoghost.data.Session
import com.daltaren.ecoghost.data.session.SessionStore
import com.daltaren.ecoghost.ui.AppRoot
import com.daltaren.ecoghost.ui.theme.EcoTheme
import com.daltaren.ecoghost.ui.theme.ThemeMode
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import okhttp3.OkHttpClient

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var auth: AuthRepository
    @Inject lateinit var client: OkHttpClient
    @Inject lateinit var store: SessionStore

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate for the splash screen library to take over the launch
        // window.
        val splash = installSplashScreen()
        // For a Hilt activity, the injected fields are set inside this call, so auth is only read
        // after it.
        super.onCreate(savedInstanceState)
        // Держим сплэш, пока восстанавливается сессия — кадра без «первого экрана» нет.
        splash.setKeepOnScreenCondition { auth.session.value == Session.Loading }
        setContent {
            // Until the store emits, SYSTEM is used, so the first frame follows the device
            // setting.
            val themeMode by store.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
            // For example, LIGHT gives false even when the device is in dark mode.
            val dark = when (themeMode) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }
            // Иконки системных панелей следуют теме: стиль пересчитывается при смене тёмной/светлой.
            DisposableEffect(dark) {
                val barStyle = if (dark) {
                    SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
                } else {
                    SystemBarStyle.light(
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT,
                    )
                }
                enableEdgeToEdge(statusBarStyle = barStyle, navigationBarStyle = barStyle)
                // Nothing to undo. The key only makes the bar style reapply when dark flips.
                onDispose {}
            }
            EcoTheme(themeMode = themeMode) {
                MainContent(client, themeMode)
            }
        }
    }

    /** The app's screens, sign-in included: [AppRoot] on the session and the theme mode. */
    @Composable
    private fun MainContent(client: OkHttpClient, themeMode: ThemeMode) = AppRoot(auth, store, themeMode)
}
