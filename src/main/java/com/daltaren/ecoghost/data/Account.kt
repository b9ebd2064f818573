package com.daltaren.ecoghost.data

// Деньги — целые минорные единицы. Никаких Double.
data class Account(
    val id: String,
    val name: String,
    val type: String,
    val currency: String,
    val balance: Long,
    // Сумма ещё неподтверждённых операций (дельта со знаком) и их число.
    val pendingDelta: Long = 0,
    val pendingCount: Int = 0,
)
