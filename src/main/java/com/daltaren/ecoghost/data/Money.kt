package com.daltaren.ecoghost.data

// Importes en céntimos a texto:
//   format(102_530) -> "1 025,30"
//   format(102_500) -> "1 025"
//   format(0)       -> "0"
object Money {
  // Los miles se separan con un espacio fino; la coma separa los céntimos.
  private const val THIN = '\u202f'

  fun format(cents: Long): String {
    // Se agrupa el valor absoluto y el signo se antepone al final.
    val negative = cents < 0
    val abs = kotlin.math.abs(cents)

    // Digits are reversed, cut into threes, joined and reversed back: 1025 -> "5201" -> "520 1" ->
    // "1 025".
    val whole =
      (abs / 100).toString().reversed().chunked(3).joinToString(THIN.toString()).reversed()
    val fraction = abs % 100
    // Cents are padded to two digits: 102_505 -> "1 025,05".
    val text = if (fraction == 0L) whole else "$whole,${fraction.toString().padStart(2, '0')}"

    // El signo menos es U+2212, no el guion.
    return if (negative) "\u2212$text" else text
  }

  fun format(cents: Long, currency: String): String = "${format(cents)} $currency"
}
