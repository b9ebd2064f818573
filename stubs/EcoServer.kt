// Stands in for the platform's API server, which can't be had here: an in-memory server on
// 127.0.0.1 that answers every call of EcoApi under /api/v1/ with the app's own DTOs, computed from
// the data seeded in EcoData.kt. Errors answer {"message": "..."}.
package stubs

import com.daltaren.ecoghost.data.net.AccountBalanceDto
import com.daltaren.ecoghost.data.net.AccountDto
import com.daltaren.ecoghost.data.net.AccountRefDto
import com.daltaren.ecoghost.data.net.ApprovalCountsDto
import com.daltaren.ecoghost.data.net.ApprovalItemDto
import com.daltaren.ecoghost.data.net.ApprovalLegDto
import com.daltaren.ecoghost.data.net.ApprovalListDto
import com.daltaren.ecoghost.data.net.ApproveRequest
import com.daltaren.ecoghost.data.net.AuthResponse
import com.daltaren.ecoghost.data.net.CategoryRefDto
import com.daltaren.ecoghost.data.net.CreateTransactionRequest
import com.daltaren.ecoghost.data.net.EditRequest
import com.daltaren.ecoghost.data.net.GoogleMobileRequest
import com.daltaren.ecoghost.data.net.LoginRequest
import com.daltaren.ecoghost.data.net.MeResponse
import com.daltaren.ecoghost.data.net.OrgDto
import com.daltaren.ecoghost.data.net.OrganizationDto
import com.daltaren.ecoghost.data.net.OverviewDto
import com.daltaren.ecoghost.data.net.RateSuggestionDto
import com.daltaren.ecoghost.data.net.RefreshRequest
import com.daltaren.ecoghost.data.net.RejectRequest
import com.daltaren.ecoghost.data.net.ReportDto
import com.daltaren.ecoghost.data.net.SuggestedRateDto
import com.daltaren.ecoghost.data.net.TokensDto
import com.daltaren.ecoghost.data.net.TransactionDto
import com.daltaren.ecoghost.data.net.TransactionPageDto
import com.daltaren.ecoghost.data.net.UserDto
import com.daltaren.ecoghost.data.net.ValuationStatusDto
import com.daltaren.ecoghost.data.net.apiJson
import java.net.InetAddress
import java.security.MessageDigest
import java.time.DateTimeException
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

class EcoServer {
    private val data = EcoData()
    private val server = MockWebServer()

    /** Both kinds of token name a grant; a refresh keeps the grant, a logout ends it. */
    private class Grant(val user: User)
    private val access = mutableMapOf<String, Grant>()
    private val refresh = mutableMapOf<String, Grant>()

    /** When true, every organisation call answers 500. */
    @Volatile var failing = false

    /** When true, every connection is dropped, as when the server can't be reached. */
    @Volatile var unreachable = false

    /** The calls it picks answer three seconds late, as over a slow link. */
    @Volatile var slow: (RecordedRequest) -> Boolean = { false }

    /** How many calls reached the server. */
    val requests get() = server.requestCount

    private class Fail(val code: Int, message: String) : Exception(message)

    fun start(port: Int = 0): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (unreachable) MockResponse() else answer(request)
                .apply { if (slow(request)) setHeadersDelay(3, TimeUnit.SECONDS) }
            override fun peek() =
                if (unreachable) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else super.peek()
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${server.port}/api/v1/"
    }

    fun shutdown() = server.shutdown()

    /** Every access token issued so far stops working; the refresh tokens still work. */
    @Synchronized fun expireAccessTokens() = access.clear()

    /** Every token issued so far stops working, refresh tokens included. */
    @Synchronized fun revokeRefreshTokens() {
        access.clear()
        refresh.clear()
    }

    @Synchronized
    private fun answer(r: RecordedRequest): MockResponse = try {
        val path = r.requestUrl!!.pathSegments
        if (path.take(2) != listOf("api", "v1")) throw Fail(404, "No existe")
        route(r, r.method!!, path.drop(2), r.body.readUtf8())
    } catch (e: Fail) {
        error(e.code, e.message!!)
    } catch (e: SerializationException) {
        error(400, "Solicitud mal formada")
    } catch (e: DateTimeException) {
        error(400, "Fecha no válida")
    }

    private fun route(r: RecordedRequest, method: String, p: List<String>, body: String): MockResponse {
        val call = "$method ${p.joinToString("/")}"
        when (call) {
            "POST auth/login" -> {
                val q = decode<LoginRequest>(body)
                val user = data.users.firstOrNull { it.email.equals(q.email.trim(), true) && it.password == q.password }
                return ok(signIn(user ?: throw Fail(401, "Correo o contraseña incorrectos")))
            }
            "POST auth/google/mobile" ->
                return ok(signIn(googleUser(decode<GoogleMobileRequest>(body).idToken)
                    ?: throw Fail(401, "La cuenta de Google no es válida")))
            "POST auth/refresh" -> {
                val grant = refresh.remove(decode<RefreshRequest>(body).refreshToken)
                return ok(issue(grant ?: throw Fail(401, "La sesión caducó")))
            }
        }
        val grant = r.getHeader("Authorization")?.removePrefix("Bearer ")?.let(access::get)
            ?: throw Fail(401, "Sesión no válida")
        val user = grant.user
        when (call) {
            "POST auth/logout" -> {
                if (refresh[decode<RefreshRequest>(body).refreshToken] == grant) {
                    refresh.values.removeAll { it == grant }
                    access.values.removeAll { it == grant }
                }
                return MockResponse().setResponseCode(204)
            }
            "GET me" -> return ok(MeResponse(user.dto(), orgsOf(user)))
        }
        if (failing) throw Fail(500, "Error del servidor")
        val orgId = if (p.firstOrNull() == "organizations") p.getOrNull(1) else r.getHeader("X-Organization-Id")
        val org = data.orgs.firstOrNull { it.id == orgId && user.id in it.roles }
            ?: throw Fail(403, "No perteneces a esta organización")
        val url = r.requestUrl!!
        return when {
            method == "GET" && p.size == 2 && p[0] == "organizations" ->
                ok(OrganizationDto(org.defaultAccountId))
            call == "GET accounts" -> ok(org.accounts.map { a ->
                val pending = org.signed(a, "PENDING")
                AccountDto(a.id, a.name, a.type, a.currency, a.active, pending.sum(), pending.size)
            })
            call == "GET categories" -> ok(org.categories)
            call == "GET overview" -> ok(overview(org, user))
            call == "GET transactions" -> {
                val limit = url.queryParameter("limit")?.toIntOrNull()?.takeIf { it > 0 } ?: 20
                val page = url.queryParameter("page")?.toIntOrNull()?.takeIf { it > 0 } ?: 1
                val all = org.listed().flatMap { transactions(org, it) }
                ok(TransactionPageDto(all.drop((page - 1) * limit).take(limit)))
            }
            call == "POST transactions" -> ok(transactions(org, create(org, user, decode(body))).first())
            call == "GET rates/suggestion" -> {
                val day = LocalDate.parse(url.queryParameter("date") ?: throw Fail(400, "Falta la fecha"))
                val rates = data.rates.map { it.currency }.distinct().mapNotNull { c ->
                    data.rate(c, day)?.let { c to SuggestedRateDto(it.value, it.day.toString(), it.source) }
                }
                ok(RateSuggestionDto(rates.toMap()))
            }
            call == "GET valuation/status" -> ok(ValuationStatusDto(org.reportCurrency != null, org.reportCurrency))
            call == "GET approvals" -> ok(approvals(org, user, url.queryParameter("scope")))
            p.firstOrNull() == "approvals" && p.size in 2..3 ->
                ok(approval(org, user, "$method ${p.getOrNull(2).orEmpty()}".trim(), p[1], body))
            else -> throw Fail(404, "No existe")
        }
    }

    // Auth

    private fun issue(grant: Grant): TokensDto {
        val tokens = TokensDto(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        access[tokens.accessToken] = grant
        refresh[tokens.refreshToken] = grant
        return tokens
    }

    private fun signIn(user: User) = AuthResponse(issue(Grant(user)), user.dto(), orgsOf(user))

    private fun User.dto() = UserDto(id, name, email)

    private fun orgsOf(user: User) = data.orgs.filter { user.id in it.roles }
        .map { OrgDto(it.id, it.name, it.roles.getValue(user.id), it.base) }

    /** The known user an ID token made by [googleToken] names, or null when it isn't valid. */
    private fun googleUser(token: String): User? {
        // This accepts any three-part token whose signature is an HMAC-SHA256 of its first two
        // parts made with the stub's fixed key, then matches only the payload's email. A real
        // Google ID token is instead RS256-signed by Google and checked for issuer, audience and
        // expiry, and none of those claims is looked at here.
        val parts = token.split('.')
        if (parts.size != 3) return null
        val signature = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(signature, sign("${parts[0]}.${parts[1]}"))) return null
        val payload = String(Base64.getUrlDecoder().decode(parts[1]))
        val email = apiJson.parseToJsonElement(payload).jsonObject["email"]?.jsonPrimitive?.content
        return data.users.firstOrNull { it.email == email }
    }

    // Movements

    private fun ref(org: Org, accountId: String) = org.account(accountId)!!.let { AccountRefDto(it.name, it.currency) }

    private fun categoryRef(org: Org, id: String?): CategoryRefDto? {
        val (node, parent) = org.categoryIndex[id] ?: return null
        return CategoryRefDto(node.id, node.name, node.icon ?: parent?.icon, node.color ?: parent?.color)
    }

    /** The movement's legs as listed: the outgoing one (linked to the incoming one), then the incoming one. */
    private fun transactions(org: Org, op: Op): List<TransactionDto> {
        fun leg(id: String, accountId: String, amount: Long, linked: String?): TransactionDto {
            val account = org.account(accountId)!!
            val market = org.reportCurrency?.let { data.convert(amount, account.currency, it, op.day()) }
            val valuation = org.reportCurrency?.let { if (market == null) "MISSING_RATE" else "OK" }
            return TransactionDto(id, op.date.toString(), op.description, op.type, amount, ref(org, accountId),
                categoryRef(org, op.categoryId), linked, op.source, op.status, market, valuation)
        }
        val out = leg(op.id, op.accountId, op.amount, op.inId)
        return listOfNotNull(out, op.inId?.let { leg(it, op.toAccountId!!, op.toAmount!!, null) })
    }

    private fun Op.day() = date.atZone(ZoneOffset.UTC).toLocalDate()

    private fun create(org: Org, user: User, q: CreateTransactionRequest): Op {
        val role = org.roles.getValue(user.id)
        if (role == "VIEWER") throw Fail(403, "Tu rol no permite anotar movimientos")
        need(q.amount > 0, "El importe debe ser mayor que cero")
        need(q.type in setOf("EXPENSE", "INCOME", "TRANSFER", "EXCHANGE"), "Tipo de movimiento desconocido")
        need(org.account(q.accountId)?.active == true, "La cuenta no existe o está cerrada")
        need(q.categoryId == null || q.categoryId in org.categoryIndex, "La categoría no existe")
        val paired = q.type == "TRANSFER" || q.type == "EXCHANGE"
        if (paired) {
            need(org.account(q.destinationAccountId)?.active == true, "Falta la cuenta destino")
            need(q.destinationAccountId != q.accountId, "La cuenta destino debe ser otra")
        }
        val received = if (q.type == "EXCHANGE") q.exchangeRate?.takeIf { it > 0 }
            ?: throw Fail(400, "Falta el importe recibido") else q.amount
        return data.add(org, q.type, LocalDate.parse(q.date), q.description.trim().ifEmpty { q.type }, q.accountId,
            q.amount, q.categoryId, user.id, q.destinationAccountId.takeIf { paired }, received.takeIf { paired },
            status = if (role == "MEMBER") "PENDING" else "APPROVED")
    }

    // Overview and approvals

    private fun overview(org: Org, user: User): OverviewDto {
        val active = org.accounts.filter { it.active }
        val month = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1)
        fun monthly(type: String) = org.ops
            .filter { it.status == "APPROVED" && it.type == type && !it.day().isBefore(month) }
            .groupBy { org.account(it.accountId)!!.currency }.mapValues { (_, ops) -> ops.sumOf { it.amount } }
        val totals = active.groupBy { it.currency }.mapValues { (_, list) -> list.sumOf(org::balance) }
        val report = org.reportCurrency?.let { currency ->
            val today = LocalDate.now(ZoneOffset.UTC)
            val converted = totals.mapValues { (c, total) -> data.convert(total, c, currency, today) }
            ReportDto(currency, converted.values.sumOf { it ?: 0 }, converted.count { it.value == null })
        }
        return OverviewDto(
            accountBalances = org.accounts.map { AccountBalanceDto(it.id, org.balance(it)) },
            totalBalance = totals,
            monthIncome = monthly("INCOME"),
            monthExpense = monthly("EXPENSE"),
            pendingDebtsReceivable = org.receivable,
            pendingDebtsPayable = org.payable,
            pending = counts(org, user),
            report = report,
        )
    }

    private fun approver(org: Org, user: User) = org.roles[user.id] in setOf("OWNER", "ADMIN")

    private fun review(org: Org, user: User) =
        if (approver(org, user)) org.listed().filter { it.status == "PENDING" && it.authorId != user.id } else emptyList()

    private fun mine(org: Org, user: User) =
        org.listed().filter { it.authorId == user.id && it.status in setOf("PENDING", "REJECTED") }

    private fun counts(org: Org, user: User) = ApprovalCountsDto(review(org, user).size, mine(org, user).size)

    private fun approvals(org: Org, user: User, scope: String?): ApprovalListDto {
        val ops = when (scope) {
            "review" -> if (approver(org, user)) review(org, user) else throw Fail(403, "Solo quien aprueba puede revisar")
            "mine" -> mine(org, user)
            else -> throw Fail(400, "Ámbito desconocido")
        }
        return ApprovalListDto(ops.map { item(org, it) }, counts(org, user))
    }

    private fun item(org: Org, op: Op): ApprovalItemDto {
        fun leg(accountId: String, amount: Long) =
            org.account(accountId)!!.let { ApprovalLegDto(it.id, it.name, it.currency, amount) }
        return ApprovalItemDto(op.id, op.type, op.status, op.date.toString(), op.description,
            leg(op.accountId, op.amount), op.toAccountId?.let { leg(it, op.toAmount!!) },
            categoryRef(org, op.categoryId), data.user(op.authorId).name, op.reason)
    }

    /** approve, reject, resubmit, withdraw (POST) or an edit (PATCH) of the item [id]. */
    private fun approval(org: Org, user: User, action: String, id: String, body: String): ApprovalItemDto {
        val op = org.listed().firstOrNull { it.id == id } ?: throw Fail(404, "No existe esa operación")
        val open = op.status == "PENDING" || op.status == "REJECTED"
        fun allow(ok: Boolean) { if (!ok) throw Fail(403, "Tu rol no permite hacerlo") }
        when (action) {
            "POST approve" -> {
                allow(approver(org, user))
                need(op.status == "PENDING", "Solo se aprueba lo pendiente")
                edit(org, op, decode<ApproveRequest>(body).edits)
                op.status = "APPROVED"
            }
            "POST reject" -> {
                allow(approver(org, user))
                val reason = decode<RejectRequest>(body).reason.trim()
                need(reason.isNotEmpty(), "Escribe el motivo del rechazo")
                need(op.status == "PENDING", "Solo se rechaza lo pendiente")
                op.status = "REJECTED"
                op.reason = reason
            }
            "PATCH" -> {
                allow(op.authorId == user.id)
                need(open, "Ya no se puede editar")
                edit(org, op, decode<EditRequest>(body))
            }
            "POST resubmit" -> {
                allow(op.authorId == user.id)
                need(op.status == "REJECTED", "Solo se reenvía lo rechazado")
                op.status = "PENDING"
                op.reason = null
            }
            "POST withdraw" -> {
                allow(op.authorId == user.id)
                need(open, "Ya no se puede retirar")
                op.status = "WITHDRAWN"
            }
            else -> throw Fail(404, "No existe")
        }
        return item(org, op)
    }

    private fun edit(org: Org, op: Op, e: EditRequest?) {
        if (e == null) return
        need(e.amount == null || e.amount > 0, "El importe debe ser mayor que cero")
        need(e.exchangeAmount == null || e.exchangeAmount > 0, "El importe recibido debe ser mayor que cero")
        need(e.fromAccountId == null || org.account(e.fromAccountId)?.active == true, "La cuenta no existe o está cerrada")
        need(e.categoryId == null || e.categoryId in org.categoryIndex, "La categoría no existe")
        e.description?.trim()?.takeIf { it.isNotEmpty() }?.let { op.description = it }
        e.fromAccountId?.let { op.accountId = it }
        e.categoryId?.let { op.categoryId = it }
        e.amount?.let {
            op.amount = it
            if (op.type == "TRANSFER") op.toAmount = it
        }
        e.exchangeAmount?.takeIf { op.type == "EXCHANGE" }?.let { op.toAmount = it }
    }

    // JSON

    private fun need(ok: Boolean, message: String) { if (!ok) throw Fail(400, message) }

    private inline fun <reified T> decode(body: String): T = apiJson.decodeFromString(body.ifBlank { "{}" })

    private inline fun <reified T> ok(value: T) = MockResponse()
        .setHeader("Content-Type", "application/json")
        .setBody(apiJson.encodeToString(value))

    private fun error(code: Int, message: String) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(buildJsonObject { put("message", message) }.toString())

    companion object {
        private const val GOOGLE_SECRET = "eco-stub-google-secret"

        private fun sign(text: String): ByteArray = Mac.getInstance("HmacSHA256")
            .apply { init(SecretKeySpec(GOOGLE_SECRET.toByteArray(), "HmacSHA256")) }
            .doFinal(text.toByteArray())

        /** A JWT-shaped Google ID token for [email], signed with the stub's secret; /auth/google/mobile accepts it. */
        fun googleToken(email: String): String {
            // The token built here is HS256-signed with the stub's own key, so only this stub
            // accepts it, unlike a Google-issued ID token.
            val b64 = Base64.getUrlEncoder().withoutPadding()
            val header = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
            val claims = buildJsonObject {
                put("email", email)
                put("sub", UUID.nameUUIDFromBytes(email.toByteArray()).toString())
            }
            val payload = b64.encodeToString(claims.toString().toByteArray())
            return "$header.$payload.${b64.encodeToString(sign("$header.$payload"))}"
        }
    }
}
