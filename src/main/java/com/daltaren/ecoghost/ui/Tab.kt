/*
 * Lists the five top-level tabs, and declaration order sets each constant's ordinal.
 */
package com.daltaren.ecoghost.ui

enum class Tab { HOME, TXS, DEBTS, ANALYSIS, MORE }
