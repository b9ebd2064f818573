// The stub API server's data (EcoServer.kt): users, organisations with their accounts, categories
// and movements, and the exchange rates, all in memory and seeded at construction.
package stubs

import com.daltaren.ecoghost.data.net.CategoryNodeDto
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import kotlin.math.roundToLong

internal class User(val id: String, val name: String, val email: String, val password: String = "secreto")

internal class Account(
    val id: String,
    val name: String,
    val type: String,
    val currency: String,
    val opening: Long,
    val active: Boolean = true,
)

/** What one unit of [currency] is worth in MN on [day]. */
internal class Rate(val day: LocalDate, val currency: String, val value: Double, val source: String)

/**
 * One movement. A TRANSFER or EXCHANGE holds both legs: [id] is the outgoing leg, [inId] the
 * incoming one. Status APPROVED, PENDING, REJECTED or WITHDRAWN.
 */
internal class Op(
    val id: String,
    val inId: String?,
    val type: String,
    val date: Instant,
    var description: String,
    var accountId: String,
    var amount: Long,
    val toAccountId: String?,
    var toAmount: Long?,
    var categoryId: String?,
    val authorId: String,
    val seq: Long,
    val source: String,
    var status: String,
    var reason: String? = null,
) {
    /** Each leg's account and signed amount. */
    fun legs(): List<Pair<String, Long>> = when (type) {
        "INCOME" -> listOf(accountId to amount)
        "EXPENSE" -> listOf(accountId to -amount)
        else -> listOf(accountId to -amount, toAccountId!! to toAmount!!)
    }
}

internal class Org(
    val id: String,
    val name: String,
    val base: String,
    /** Valuation is on when there is a report currency. */
    val reportCurrency: String?,
    val roles: Map<String, String>,
    val accounts: List<Account>,
    val categories: List<CategoryNodeDto>,
    val receivable: Map<String, Long> = emptyMap(),
    val payable: Map<String, Long> = emptyMap(),
) {
    val ops = mutableListOf<Op>()
    val defaultAccountId get() = accounts.first().id

    /** Each category id with its node and its parent (null for a top one). */
    val categoryIndex: Map<String, Pair<CategoryNodeDto, CategoryNodeDto?>> = categories.flatMap { top ->
        listOf(top.id to (top to null)) + top.children.map { it.id to (it to top) }
    }.toMap()

    fun account(id: String?) = accounts.firstOrNull { it.id == id }

    fun balance(a: Account) = a.opening + signed(a, "APPROVED").sum()

    /** Signed amounts of the legs in [a] of the movements with that status. */
    fun signed(a: Account, status: String) =
        ops.filter { it.status == status }.flatMap { it.legs() }.filter { it.first == a.id }.map { it.second }

    /** What lists show: all but the withdrawn, newest first. */
    fun listed() = ops.filter { it.status != "WITHDRAWN" }
        .sortedWith(compareByDescending<Op> { it.date }.thenByDescending { it.seq })
}

internal class EcoData(private val today: LocalDate = LocalDate.now(ZoneOffset.UTC)) {
    val users = listOf(
        User("u-marta", "Marta Díaz", "marta@eco.test"),
        User("u-ana", "Ana Pérez", "ana@eco.test"),
        User("u-luis", "Luis Gómez", "luis@eco.test"),
        User("u-vera", "Vera Soto", "vera@eco.test"),
        User("u-nadie", "Nadie Ruiz", "nadie@eco.test"),
        User("u-gabi", "Gabi León", "gabi@eco.test"),
    )

    val rates = listOf(
        Rate(today.minusDays(40), "USD", 320.0, "MANUAL"),
        Rate(today.minusDays(3), "USD", 330.0, "ELTOQUE"),
        Rate(today.minusDays(1), "USD", 335.0, "ELTOQUE"),
    )

    private var seq = 0L

    val orgs = listOf(finca(), cooperativa(), taller())

    fun user(id: String) = users.first { it.id == id }

    fun nextId(prefix: String) = "$prefix-${++seq}"

    /** The latest rate of [currency] on or before [day]. */
    fun rate(currency: String, day: LocalDate): Rate? =
        rates.filter { it.currency == currency && !it.day.isAfter(day) }.maxByOrNull { it.day }

    /** [amount] of [from] in [to] at the rates of [day]; null when a rate is missing. MN is worth 1. */
    fun convert(amount: Long, from: String, to: String, day: LocalDate): Long? {
        if (from == to) return amount
        val a = if (from == "MN") 1.0 else rate(from, day)?.value ?: return null
        val b = if (to == "MN") 1.0 else rate(to, day)?.value ?: return null
        return (amount * a / b).roundToLong()
    }

    /** Adds a movement; a date without time is noon UTC of that day. */
    fun add(
        org: Org,
        type: String,
        day: LocalDate,
        description: String,
        account: String,
        amount: Long,
        category: String?,
        author: String,
        to: String? = null,
        toAmount: Long? = null,
        source: String = "app",
        status: String = "APPROVED",
    ): Op {
        val id = nextId("tx")
        val inId = to?.let { nextId("tx") }
        val date = day.atTime(LocalTime.NOON).toInstant(ZoneOffset.UTC)
        return Op(id, inId, type, date, description, account, amount, to, toAmount, category, author, seq, source, status)
            .also { org.ops += it }
    }

    private fun node(id: String, name: String, icon: String? = null, color: String? = null, kind: String = "BOTH",
                     vararg children: CategoryNodeDto) =
        CategoryNodeDto(id, name, icon, color, kind, children = children.map { it.copy(kind = kind) })

    private fun finca() = Org(
        "org-finca", "Finca La Esperanza", "USD", "USD",
        mapOf("u-marta" to "OWNER", "u-ana" to "ADMIN", "u-luis" to "MEMBER", "u-vera" to "VIEWER"),
        listOf(
            Account("finca-caja", "Caja", "CASH", "MN", 5_000_000),
            Account("finca-banco", "Banco", "BANK", "USD", 300_000),
            Account("finca-tarjeta", "Tarjeta", "DIGITAL", "MN", 1_500_000),
            Account("finca-euros", "Euros", "CASH", "EUR", 50_000),
            Account("finca-vieja", "Vieja", "CASH", "MN", 120_000, active = false),
        ),
        listOf(
            node("finca-comida", "Comida", "shopping-cart", "#E53935", "EXPENSE",
                node("finca-mercado", "Mercado"), node("finca-restaurante", "Restaurante", "coffee")),
            node("finca-transporte", "Transporte", "car", "#1E88E5", "EXPENSE",
                node("finca-combustible", "Combustible", "fire")),
            node("finca-ventas", "Ventas", "dollar", "#43A047", "INCOME", node("finca-cosecha", "Cosecha")),
            node("finca-otros", "Otros", "ellipsis", "#757575"),
            CategoryNodeDto("finca-ajustes", "Ajustes", isAdjustment = true,
                children = listOf(CategoryNodeDto("finca-ajuste", "Ajuste de saldo", isAdjustment = true))),
        ),
        receivable = mapOf("USD" to 12_000),
        payable = mapOf("MN" to 500_000),
    ).apply {
        val expenses = listOf(
            "finca-mercado" to "Compra en el mercado", "finca-restaurante" to "Almuerzo",
            "finca-combustible" to "Gasolina", "finca-comida" to "Pan y leche",
            "finca-transporte" to "Pasaje", "finca-otros" to "Varios",
        )
        val accountIds = listOf("finca-caja", "finca-banco", "finca-tarjeta")
        // Fifty movements over the last thirty days, the oldest first; every fifth an income.
        for (i in 49 downTo 0) {
            val account = accountIds[i % 3]
            val amount = if (account == "finca-banco") 500 + i * 1_373L % 4_500 else 20_000 + i * 7_919L % 180_000
            val (type, cat, text) = if (i % 5 == 2) Triple("INCOME", "finca-cosecha", "Venta de cosecha")
            else expenses[i % expenses.size].let { Triple("EXPENSE", it.first, it.second) }
            add(this, type, today.minusDays(i * 30L / 50), text, account, if (type == "INCOME") amount * 3 else amount,
                cat, if (i % 2 == 0) "u-marta" else "u-ana", source = if (i == 4) "telegram" else "app")
        }
        add(this, "EXCHANGE", today.minusDays(3), "Cambio USD a MN", "finca-banco", 10_000, null, "u-marta",
            "finca-caja", 3_300_000)
        add(this, "TRANSFER", today.minusDays(2), "Recarga de la tarjeta", "finca-caja", 200_000, null, "u-ana",
            "finca-tarjeta", 200_000)
        add(this, "EXPENSE", today.minusDays(6), "Repuesto importado", "finca-euros", 2_500, "finca-otros", "u-marta")
        add(this, "EXPENSE", today, "Gasolina para el tractor", "finca-caja", 450_000, "finca-combustible", "u-luis",
            status = "PENDING")
    }

    private fun cooperativa() = Org(
        "org-coop", "Cooperativa Río", "MN", null,
        mapOf("u-ana" to "OWNER", "u-gabi" to "MEMBER"),
        listOf(
            Account("coop-efectivo", "Efectivo", "CASH", "MN", 800_000),
            Account("coop-dolares", "Dólares", "BANK", "USD", 150_000),
        ),
        listOf(
            node("coop-insumos", "Insumos", "shopping-cart", "#FB8C00", "EXPENSE", node("coop-semillas", "Semillas")),
            node("coop-ventas", "Ventas", "dollar", "#43A047", "INCOME"),
            node("coop-otros", "Otros", "ellipsis", "#757575"),
        ),
    ).apply {
        add(this, "EXCHANGE", today.minusDays(10), "Cambio USD a MN", "coop-dolares", 5_000, null, "u-ana",
            "coop-efectivo", 1_650_000)
        add(this, "EXPENSE", today.minusDays(8), "Herramientas", "coop-dolares", 4_000, "coop-insumos", "u-ana")
        add(this, "EXPENSE", today.minusDays(5), "Semillas de maíz", "coop-efectivo", 120_000, "coop-semillas", "u-ana")
        add(this, "INCOME", today.minusDays(2), "Venta de miel", "coop-efectivo", 350_000, "coop-ventas", "u-gabi")
    }

    private fun taller() = Org(
        "org-taller", "Taller Nuevo", "MN", null,
        mapOf("u-ana" to "OWNER"),
        listOf(Account("taller-caja", "Caja", "CASH", "MN", 100_000)),
        listOf(
            node("taller-materiales", "Materiales", "shopping-cart", "#FB8C00", "EXPENSE"),
            node("taller-trabajos", "Trabajos", "dollar", "#43A047", "INCOME"),
        ),
    )
}
