package com.daltaren.ecoghost.data

/**
 * Ввод суммы своей цифровой панелью: «машина состояний» строки без Android-зависимостей.
 * Символ `⌫` — удаление, запятая — дробная часть. Строка вида `0`, `125,5`, `12,03`.
 */
object AmountInput {

    private const val MAX_DIGITS = 10

    /** Новая строка после нажатия, [text] — в каноничной форме этой же машины состояний. */
    fun press(text: String, key: Char): String = when {
        key == '⌫' -> text.dropLast(1)
        // A comma on empty input yields "0,"; a second comma is ignored.
        key == ',' -> if (',' in text) text else text.ifEmpty { "0" } + ","
        key.isDigit() -> when {
            text == "0" -> key.toString() // первая цифра заменяет ведущий 0, не даёт "01"
            ',' in text && text.substringAfter(',').length >= 2 -> text
            text.substringBefore(',').length >= MAX_DIGITS && ',' !in text -> text
            else -> text + key
        }
        else -> text
    }

    /** Минорные единицы (копейки); пустая строка → 0. */
    fun cents(text: String): Long {
        if (text.isEmpty()) return 0
        val whole = text.substringBefore(',').ifEmpty { "0" }
        // Fraction padded to two digits: "125,5" → 12550, "12," → 1200.
        val frac = text.substringAfter(',', "").padEnd(2, '0').take(2)
        return whole.toLong() * 100 + frac.toLong()
    }

    /** Каноничная строка для ПОКАЗА: разрядки из узких пробелов, "," как в балансах. */
    fun display(text: String): String {
        if (text.isEmpty()) return "0"
        val whole = text.substringBefore(',').ifEmpty { "0" }
        // "1234567" → "1 234 567" with narrow no-break spaces; the fraction is shown as typed, not
        // padded.
        val groups = whole.reversed().chunked(3).joinToString("\u202F").reversed()
        return if (',' in text) "$groups,${text.substringAfter(',')}" else groups
    }
}
