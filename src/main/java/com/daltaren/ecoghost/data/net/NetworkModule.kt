package com.daltaren.ecoghost.data.net

import com.daltaren.ecoghost.BuildConfig
import com.daltaren.ecoghost.data.session.SessionStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /** La dirección del API; la propiedad del sistema `eco.api.url` la sustituye (pruebas, servidor local). */
    const val API_URL_PROPERTY = "eco.api.url"

    @Provides
    @Singleton
    fun plainClient(): OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Cada llamada lleva el token y la organización elegida. Un 401 con token renueva una vez con
     * el refresh token; si el servidor lo rechaza, se borran los tokens y se emite [SessionEvents.expired].
     */
    @Provides
    @Singleton
    fun api(plain: OkHttpClient, session: SessionStore, events: SessionEvents): EcoApi {
        val bare = retrofit(plain)
        val client = plain.newBuilder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                session.tokens?.let { request.header("Authorization", "Bearer ${it.accessToken}") }
                session.orgId?.let { request.header("X-Organization-Id", it) }
                chain.proceed(request.build())
            }
            .authenticator { _, response ->
                val sent = response.request.header("Authorization") ?: return@authenticator null
                if (response.priorResponse != null) return@authenticator null
                synchronized(this) {
                    val tokens = session.tokens ?: return@authenticator null
                    // Otro hilo ya renovó: basta con repetir con el token nuevo.
                    val fresh = if (sent != "Bearer ${tokens.accessToken}") tokens else runCatching {
                        bare.refresh(RefreshRequest(tokens.refreshToken)).execute().body()
                    }.getOrNull()?.also(session::saveTokens)
                    if (fresh == null) {
                        session.clear()
                        events.expired.tryEmit(Unit)
                        null
                    } else {
                        response.request.newBuilder().header("Authorization", "Bearer ${fresh.accessToken}").build()
                    }
                }
            }
            .build()
        return retrofit(client)
    }

    private fun retrofit(client: OkHttpClient): EcoApi = Retrofit.Builder()
        .baseUrl(System.getProperty(API_URL_PROPERTY) ?: BuildConfig.API_URL)
        .client(client)
        .addConverterFactory(apiJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(EcoApi::class.java)
}
