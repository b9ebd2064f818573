/*
 * Pins the pure rules behind the screens with fixed inputs. They cover keypad entry and cents,
 * money and date formatting, and exchange-rate hints. They also cover validation and request
 * building for new entries, category grouping and usage order, folding linked transfer legs and
 * the Home summary, approval edits, and failure messages. Each test passes small literal data
 * straight to the objects' functions.
 */
package com.daltaren.ecoghost

import com.daltaren.ecoghost.data.*
import com.daltaren.ecoghost.data.EntryType.*
import com.daltaren.ecoghost.data.net.*
import java.io.IOException
import java.time.LocalDate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** Plain JVM tests of the rules the jobs rest on (no activity, no server). */
class RulesTest {
    /**
     * A fixed "today" is passed to Dates.label and RateHints.exchange, so results do not depend on
     * the clock.
     */
    private val day = LocalDate.of(2024, 3, 15) // a Friday
    private val data = EntryData(
        listOf(Account("a1", "Caja", "CASH", "MN", 0), Account("a2", "Banco", "BANK", "MN", 0),
            Account("a3", "Dólares", "CASH", "USD", 0)),
        listOf(CategoryGroup(Category("c1", "Animales", null, null), listOf(Category("c2", "Pienso", null, null, "Animales")))),
        emptyMap(), "a1")

    /**
     * Builds the Retrofit HttpException that errorMessage receives for a failed call, with a
     * JSON-typed body.
     */
    private fun http(code: Int, body: String = "") =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    /**
     * Every tx is 100 MN at the same instant. Its account name is "N" plus the id, which is where
     * "Na2" below comes from.
     */
    private fun tx(id: String, type: String = "EXPENSE", acc: String = "a1", cat: String? = null, linked: String? = null) =
        TransactionDto(id, "2024-03-15T12:00:00Z", "d$id", type, 100, AccountRefDto("N$acc", "MN"),
            cat?.let { CategoryRefDto(it, "C$it") }, linked)

    @Test
    fun amountInputPressCentsAndDisplay() {
        // Feeds the keys through press one by one, starting from an empty string.
        fun typed(vararg keys: Char) = keys.fold("") { t, k -> AmountInput.press(t, k) }
        // A leading zero is replaced and a lone comma becomes "0,". A second comma and a third
        // decimal are ignored, an eleventh whole digit is dropped, and ⌫ removes the last
        // character.
        assertEquals("5", typed('0', '5'))
        assertEquals("0,", typed(','))
        assertEquals("12,05", typed('1', '2', ',', ',', '0', '5', '9'))
        assertEquals("1234567890", typed(*"12345678901".toCharArray()))
        assertEquals("1234567890,5", typed(*"1234567890,5".toCharArray()))
        assertEquals("12", typed('1', '2', ',', '⌫'))
        // The comma is the decimal mark: 125,5 is 12_550 cents, and an empty input is 0.
        assertEquals(listOf(12550L, 0L), listOf("125,5", "").map(AmountInput::cents))
        // Thousands are grouped with U+202F, and an empty input shows as 0.
        assertEquals("1\u202F234\u202F567,5", AmountInput.display("1234567,5"))
        assertEquals(listOf("0", "0,", "123"), listOf("", "0,", "123").map(AmountInput::display))
    }

    @Test
    fun moneyFormatAndDateLabels() {
        // Amounts are in cents: 102_530 shows as 1 025,30. Whole amounts drop the decimals, and
        // negatives take U+2212 with the currency after.
        assertEquals("1\u202F025,30", Money.format(102_530))
        assertEquals("1\u202F025", Money.format(102_500))
        assertEquals("0,05", Money.format(5))
        assertEquals("\u22121\u202F234\u202F567,89 USD", Money.format(-123_456_789, "USD"))
        // Today and yesterday are named. A date four days back in the same year shows its weekday
        // and date, and a date in another year adds the year.
        assertEquals("Hoy", Dates.label(day, day))
        assertEquals("Ayer", Dates.label(day.minusDays(1), day))
        assertEquals("Lun 11 mar", Dates.label(day.minusDays(4), day))
        assertEquals("Lun 25 dic 2023", Dates.label(LocalDate.of(2023, 12, 25), day))
    }

    @Test
    fun rateHints() {
        val s = RateSuggestionDto(mapOf("USD" to SuggestedRateDto(330.0, "2024-03-15", "ELTOQUE"),
            "EUR" to SuggestedRateDto(360.0, "2024-03-14", "MANUAL")))
        val usd = "elTOQUE 15/03: 1 USD = 330 MN"
        fun x(f: String, t: String, a: Long = 10_000, b: Long = 0) = RateHints.exchange(f, t, s, a, b, day)
        // 100 USD at 330 suggests 33 000 MN, which is 3_300_000 cents, with no comparison line.
        assertEquals(RateHint(usd, null, 3_300_000), x("USD", "MN"))
        // Receiving 3_250_000 means a rate of 325, and 5 / 330 is about 1,5 % below. The
        // suggestion stays.
        assertEquals(RateHint(usd, "el tuyo: 1 USD = 325 MN · 1,5 % menos", 3_300_000), x("USD", "MN", b = 3_250_000))
        // At the same rate there is nothing to suggest, so the suggested amount is null.
        assertEquals(RateHint(usd, "el tuyo: 1 USD = 330 MN · igual", null), x("USD", "MN", b = 3_300_000))
        // Going from MN to USD, 3_250_000 for 10_000 is again 325, which costs more MN per USD.
        // The suggestion is 3_250_000 / 330, about 9_848 cents.
        assertEquals(RateHint(usd, "el tuyo: 1 USD = 325 MN · 1,5 % más", 9_848), x("MN", "USD", 3_250_000, 10_000))
        // EUR to USD is crossed through MN: 360 / 330 ≈ 1,09, and 10_000 × 360 / 330 ≈ 10_909. The
        // older date and the manual source change the label.
        assertEquals(RateHint("Tasa del 14/03 (la última), puesta a mano: 1 EUR = 1,09 USD", null, 10_909), x("EUR", "USD"))
        // An unknown currency on either side, or the same currency on both, gives no hint.
        assertEquals(listOf(null, null, null), listOf(x("CAD", "MN"), x("MN", "CAD"), x("USD", "USD")))
        assertNull(RateHints.exchange("USD", "MN", null, 10_000, 0, day))
    }

    @Test
    fun entryMissingAndRequest() {
        fun missing(d: Draft) = EntryRepository.missing(d, data)
        // Checks run in order: the amount, then a known account ("zz" is not one), then the
        // destination, then the received amount when the currencies differ (a1 is MN, a3 is USD).
        assertEquals("Escribe el importe", missing(Draft(EXPENSE, 0, null)))
        assertEquals("Elige la cuenta", missing(Draft(EXPENSE, 100, "zz")))
        assertNull(missing(Draft(EXPENSE, 100, "a1")))
        assertEquals("Elige la cuenta destino", missing(Draft(TRANSFER, 100, "a1")))
        assertEquals("Escribe cuánto recibes en USD", missing(Draft(TRANSFER, 100, "a1", "a3")))
        assertNull(missing(Draft(TRANSFER, 100, "a1", "a2")))
        assertNull(missing(Draft(TRANSFER, 100, "a1", "a3", 1)))

        fun req(d: Draft) = EntryRepository.request(d, data)
        // A transfer between currencies is sent as EXCHANGE with a description built from both
        // currencies and with the received amount. Its category is dropped.
        assertEquals(CreateTransactionRequest("2024-03-15", "Cambio MN a USD", 330_000, "EXCHANGE", "a1", null, null, "a3", 1_000),
            req(Draft(TRANSFER, 330_000, "a1", "a3", 1_000, "c2", date = day)))
        // Within one currency it stays TRANSFER. A blank description becomes "Transferencia a"
        // plus the destination's name, the note is trimmed, and the category and received amount
        // are dropped.
        assertEquals(CreateTransactionRequest("2024-03-15", "Transferencia a Banco", 500, "TRANSFER", "a1", null, "x", "a2", null),
            req(Draft(TRANSFER, 500, "a1", "a2", 9, "c2", " ", day, " x ")))
        // An expense with a blank description takes its category's name. Destination and received
        // amount are not sent.
        assertEquals(CreateTransactionRequest("2024-03-15", "Pienso", 500, "EXPENSE", "a1", "c2", null, null, null),
            req(Draft(EXPENSE, 500, "a1", "a2", 0, "c2", "  ", day)))
        assertEquals("Ingreso", req(Draft(INCOME, 500, "a1")).description)
    }

    @Test
    fun entryGroupsAndUsage() {
        val tree = listOf(
            CategoryNodeDto("r1", "Animales", "paw", "#111", "EXPENSE", children = listOf(
                CategoryNodeDto("s1", "Pienso"), CategoryNodeDto("s2", "Ajuste", isAdjustment = true),
                CategoryNodeDto("s3", "Vet", "vet", "#222"))),
            CategoryNodeDto("r2", "Ajustes", isAdjustment = true))
        // Adjustment categories are dropped at both levels. A child without icon or colour takes
        // its parent's and carries the parent's name, and the root's type stays on the group.
        assertEquals(listOf(CategoryGroup(Category("r1", "Animales", "paw", "#111"), listOf(
            Category("s1", "Pienso", "paw", "#111", "Animales"), Category("s3", "Vet", "vet", "#222", "Animales")), "EXPENSE")),
            EntryRepository.groups(tree))
        val txs = listOf(tx("1", cat = "A"), tx("2", cat = "B"), tx("3", cat = "B"), tx("4", "INCOME", cat = "C"),
            tx("5", "TRANSFER", cat = "D"), tx("6"))
        // Within each type, categories are ordered by use, so B (twice) comes before A (once).
        // Transfers and uncategorised movements are not counted.
        assertEquals(mapOf(EXPENSE to listOf("B", "A"), INCOME to listOf("C")), EntryRepository.usage(txs))
    }

    @Test
    fun financeMovementsAndHome() {
        val txs = listOf(tx("1"), tx("2", "TRANSFER", "a1", linked = "3"), tx("3", "TRANSFER", "a2"),
            tx("4", "EXCHANGE"), tx("5"), tx("6"), tx("7"), tx("8"))
        val moves = FinanceRepository.movements(txs)
        // Leg 3, which leg 2 links to, is folded into leg 2, and exchange 4 is left out.
        assertEquals(listOf("1", "2", "5", "6", "7", "8"), moves.map { it.id })
        // The folded leg supplies the destination's name, amount and currency.
        assertEquals(listOf("Na2", 100L, "MN"), moves[1].let { listOf(it.toAccountName, it.toAmount, it.toCurrency) })

        val o = OverviewDto(listOf(AccountBalanceDto("a1", 700)), mapOf("USD" to 5), mapOf("USD" to 7), mapOf("USD" to 3))
        val accounts = listOf(AccountDto("a1", "Caja", "CASH", "MN"), AccountDto("a2", "Banco", "BANK", "MN", pendingDelta = -4, pendingCount = 1),
            AccountDto("a3", "Vieja", "CASH", "MN", isActive = false))
        val home = FinanceRepository.toHome("MN", o, accounts, txs)
        // Inactive a3 is left out. a2 is absent from the overview, so it gets 0 and keeps its
        // pending figures.
        assertEquals(listOf(Account("a1", "Caja", "CASH", "MN", 700), Account("a2", "Banco", "BANK", "MN", 0, -4, 1)), home.accounts)
        assertEquals(listOf("USD", 7L, 3L), listOf(home.baseCurrency, home.monthIncome, home.monthExpense))
        // recent holds the first five movements.
        assertEquals(listOf("1", "2", "5", "6", "7"), home.recent.map { it.id })
        // An empty overview falls back to the currency passed in.
        assertEquals("MN", FinanceRepository.toHome("MN", OverviewDto(), accounts, emptyList()).baseCurrency)
    }

    @Test
    fun approvalEditsAndCents() {
        val item = ApprovalItemDto("p1", "EXCHANGE", "PENDING", "2024-03-15", "Compra", ApprovalLegDto("a1", "Caja", "MN", 10_000),
            ApprovalLegDto("a3", "Dólares", "USD", 30_000), CategoryRefDto("c1", "Animales"), "Ana")
        val edits = ApprovalsRepository::edits
        // Inputs equal to the item after trimming and parsing ("100" is 10_000, "300" is 30_000)
        // give null: nothing to send.
        assertNull(edits(item, " Compra ", "100", "a1", "c1", "300"))
        // Empty, zero or null inputs count as unchanged.
        assertNull(edits(item, "", "0", null, null, ""))
        // Every changed field is sent, and "100.5" parses to 10_050.
        assertEquals(EditRequest("Venta", 10_050, "a2", "c2", 31_000), edits(item, " Venta ", "100.5", "a2", "c2", "310"))
        // For a non-exchange item the received amount is ignored, so only the new amount is sent.
        assertEquals(EditRequest(amount = 10_050), edits(item.copy(kind = "EXPENSE"), "Compra", "100,50", "a1", "c1", "310"))
        assertNull(edits(item.copy(kind = "EXPENSE"), "Compra", "100", "a1", "c1", "310"))
        // Dot or comma can be the decimal mark, and spaces are trimmed.
        assertEquals(listOf(1250L, 700L, 1205L), listOf("12.5", " 7 ", "12,05").map(ApprovalsRepository::cents))
        // A zero fraction is dropped, and any other fraction keeps two digits.
        assertEquals(listOf("12,50", "12", "0,05"), listOf(1250L, 1200L, 5L).map(ApprovalsRepository::centsText))
    }

    @Test
    fun errorMessages() {
        fun e(code: Int, body: String = "") = errorMessage(http(code, body))
        assertEquals("Correo o contraseña incorrectos", e(401))
        assertEquals("Tu rol en esta organización no permite hacerlo", e(403))
        assertEquals("Demasiados intentos. Espera un minuto.", e(429))
        // A 400 shows the body's message, joining an array with ". ", and falls back to a fixed
        // text when the body is not JSON.
        assertEquals("Importe inválido", e(400, """{"message":"Importe inválido"}"""))
        assertEquals("a. b", e(400, """{"message":["a","b"]}"""))
        assertEquals("Revisa los datos e inténtalo de nuevo", e(400, "nope"))
        assertEquals("El servidor respondió 500. Inténtalo de nuevo.", e(500))
        // An IOException means no connection. Other exceptions show their message, or their class
        // name when they have none.
        assertEquals("Sin conexión con el servidor", errorMessage(IOException()))
        assertEquals("Algo salió mal: boom", errorMessage(IllegalStateException("boom")))
        assertEquals("Algo salió mal: RuntimeException", errorMessage(RuntimeException()))
        // Google sign-in maps 401 to its own text.
        assertEquals("La cuenta de Google no se pudo validar. Inténtalo de nuevo.", googleErrorMessage(http(401)))
    }
}
