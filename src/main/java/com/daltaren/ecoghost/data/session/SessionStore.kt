package com.daltaren.ecoghost.data.session

import android.content.Context
import com.daltaren.ecoghost.data.net.TokensDto
import com.daltaren.ecoghost.ui.theme.ThemeMode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** Lo que sobrevive a un reinicio: tokens, organización elegida, última cuenta y tema. */
@Singleton
class SessionStore @Inject constructor(@ApplicationContext ctx: Context) {
    private val prefs = ctx.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val theme = MutableStateFlow(ThemeMode.valueOf(prefs.getString("theme", null) ?: ThemeMode.SYSTEM.name))

    val tokens: TokensDto?
        get() {
            val access = prefs.getString("access", null) ?: return null
            return TokensDto(access, prefs.getString("refresh", null) ?: return null)
        }

    fun saveTokens(tokens: TokensDto) {
        prefs.edit().putString("access", tokens.accessToken).putString("refresh", tokens.refreshToken).commit()
    }

    /** Borra los tokens; la organización, las cuentas y el tema se quedan para la próxima vez. */
    fun clear() {
        prefs.edit().remove("access").remove("refresh").commit()
    }

    val orgId: String? get() = prefs.getString("org", null)

    fun setOrg(id: String) {
        prefs.edit().putString("org", id).commit()
    }

    fun lastAccount(org: String): String? = prefs.getString("account.$org", null)

    fun setLastAccount(org: String, id: String) {
        prefs.edit().putString("account.$org", id).commit()
    }

    val themeMode: Flow<ThemeMode> = theme

    fun setTheme(mode: ThemeMode) {
        prefs.edit().putString("theme", mode.name).commit()
        theme.value = mode
    }
}
