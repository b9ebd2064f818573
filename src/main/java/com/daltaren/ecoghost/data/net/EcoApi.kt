package com.daltaren.ecoghost.data.net

import kotlinx.serialization.json.Json
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** JSON del API: tolera campos nuevos y no envía los null. */
val apiJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}

/** El API de la plataforma. Las llamadas de la organización llevan su id en una cabecera. */
interface EcoApi {
    @GET("me")
    suspend fun me(): MeResponse

    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): AuthResponse

    @POST("auth/google/mobile")
    suspend fun loginWithGoogle(@Body body: GoogleMobileRequest): AuthResponse

    @POST("auth/logout")
    suspend fun logout(@Body body: RefreshRequest)

    /** Síncrona: la usa el autenticador de OkHttp al renovar el token. */
    @POST("auth/refresh")
    fun refresh(@Body body: RefreshRequest): Call<TokensDto>

    @GET("organizations/{id}")
    suspend fun organization(@Path("id") id: String): OrganizationDto

    @GET("accounts")
    suspend fun accounts(): List<AccountDto>

    @GET("categories")
    suspend fun categories(): List<CategoryNodeDto>

    @GET("overview")
    suspend fun overview(): OverviewDto

    @GET("transactions")
    suspend fun transactions(@Query("limit") limit: Int, @Query("page") page: Int = 1): TransactionPageDto

    @POST("transactions")
    suspend fun createTransaction(@Body body: CreateTransactionRequest): TransactionDto

    @GET("rates/suggestion")
    suspend fun rateSuggestion(@Query("date") date: String): RateSuggestionDto

    @GET("valuation/status")
    suspend fun valuationStatus(): ValuationStatusDto

    @GET("approvals")
    suspend fun approvals(@Query("scope") scope: String): ApprovalListDto

    @POST("approvals/{id}/approve")
    suspend fun approve(@Path("id") id: String, @Body body: ApproveRequest): ApprovalItemDto

    @POST("approvals/{id}/reject")
    suspend fun reject(@Path("id") id: String, @Body body: RejectRequest): ApprovalItemDto

    @PATCH("approvals/{id}")
    suspend fun editMine(@Path("id") id: String, @Body body: EditRequest): ApprovalItemDto

    @POST("approvals/{id}/resubmit")
    suspend fun resubmit(@Path("id") id: String): ApprovalItemDto

    @POST("approvals/{id}/withdraw")
    suspend fun withdraw(@Path("id") id: String): ApprovalItemDto
}
