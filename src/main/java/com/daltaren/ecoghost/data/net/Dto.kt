package com.daltaren.ecoghost.data.net

import kotlinx.serialization.Serializable

// Lo que el API manda y recibe. Importes en céntimos; fechas ISO.

@Serializable
data class TokensDto(val accessToken: String, val refreshToken: String)

@Serializable
data class UserDto(val id: String, val name: String, val email: String)

/** Una organización del usuario con su rol en ella (OWNER, ADMIN, MEMBER, VIEWER). */
@Serializable
data class OrgDto(val id: String, val name: String, val role: String, val baseCurrency: String)

@Serializable
data class AuthResponse(val tokens: TokensDto, val user: UserDto, val organizations: List<OrgDto>)

@Serializable
data class MeResponse(val user: UserDto, val organizations: List<OrgDto>)

@Serializable
data class LoginRequest(val email: String, val password: String)

@Serializable
data class GoogleMobileRequest(val idToken: String)

@Serializable
data class RefreshRequest(val refreshToken: String)

@Serializable
data class OrganizationDto(val defaultAccountId: String? = null)

@Serializable
data class AccountDto(
    val id: String,
    val name: String,
    val type: String,
    val currency: String,
    val isActive: Boolean = true,
    val pendingDelta: Long = 0,
    val pendingCount: Int = 0,
)

@Serializable
data class CategoryNodeDto(
    val id: String,
    val name: String,
    val icon: String? = null,
    val color: String? = null,
    /** EXPENSE, INCOME o BOTH. */
    val kind: String = "BOTH",
    val isAdjustment: Boolean = false,
    val children: List<CategoryNodeDto> = emptyList(),
)

@Serializable
data class AccountBalanceDto(val id: String, val balance: Long)

@Serializable
data class ApprovalCountsDto(val review: Int = 0, val mine: Int = 0)

/** Valoración de la organización a tasa de mercado. */
@Serializable
data class ReportDto(val currency: String, val total: Long, val missingRates: Int = 0)

@Serializable
data class OverviewDto(
    val accountBalances: List<AccountBalanceDto> = emptyList(),
    val totalBalance: Map<String, Long> = emptyMap(),
    val monthIncome: Map<String, Long> = emptyMap(),
    val monthExpense: Map<String, Long> = emptyMap(),
    val pendingDebtsReceivable: Map<String, Long> = emptyMap(),
    val pendingDebtsPayable: Map<String, Long> = emptyMap(),
    val pending: ApprovalCountsDto = ApprovalCountsDto(),
    val report: ReportDto? = null,
)

@Serializable
data class AccountRefDto(val name: String, val currency: String)

@Serializable
data class CategoryRefDto(
    val id: String,
    val name: String,
    val icon: String? = null,
    val color: String? = null,
)

@Serializable
data class TransactionDto(
    val id: String,
    /** Instante ISO. */
    val date: String,
    val description: String,
    /** EXPENSE, INCOME, TRANSFER o EXCHANGE. */
    val type: String,
    val amount: Long,
    val account: AccountRefDto? = null,
    val category: CategoryRefDto? = null,
    /** El otro tramo de una transferencia o un cambio. */
    val linkedTransactionId: String? = null,
    val source: String? = null,
    /** APPROVED, PENDING o REJECTED. */
    val status: String = "APPROVED",
    val marketAmount: Long? = null,
    val valuationStatus: String? = null,
)

@Serializable
data class TransactionPageDto(val data: List<TransactionDto>)

@Serializable
data class CreateTransactionRequest(
    val date: String,
    val description: String,
    val amount: Long,
    val type: String,
    val accountId: String,
    val categoryId: String?,
    val notes: String?,
    val destinationAccountId: String?,
    /** En un cambio de moneda: el importe recibido, en céntimos. */
    val exchangeRate: Long?,
)

/** Tasa de una moneda en MN, del día [day]; source MANUAL si la puso alguien a mano. */
@Serializable
data class SuggestedRateDto(val value: Double, val day: String, val source: String)

@Serializable
data class RateSuggestionDto(val rates: Map<String, SuggestedRateDto>)

@Serializable
data class ValuationStatusDto(val enabled: Boolean, val reportCurrency: String? = null)

/** Un tramo de la operación por aprobar. */
@Serializable
data class ApprovalLegDto(
    val accountId: String,
    val accountName: String,
    val currency: String,
    val amount: Long,
)

@Serializable
data class ApprovalItemDto(
    val id: String,
    /** EXPENSE, INCOME, TRANSFER o EXCHANGE. */
    val kind: String,
    /** PENDING, REJECTED, APPROVED o WITHDRAWN. */
    val status: String,
    val date: String,
    val description: String,
    val from: ApprovalLegDto,
    val to: ApprovalLegDto? = null,
    val category: CategoryRefDto? = null,
    val author: String,
    val reason: String? = null,
)

@Serializable
data class ApprovalListDto(val data: List<ApprovalItemDto>, val counts: ApprovalCountsDto)

/** Solo los campos cambiados; los null no se envían. */
@Serializable
data class EditRequest(
    val description: String? = null,
    val amount: Long? = null,
    val fromAccountId: String? = null,
    val categoryId: String? = null,
    val exchangeAmount: Long? = null,
)

@Serializable
data class ApproveRequest(val edits: EditRequest? = null)

@Serializable
data class RejectRequest(val reason: String)
