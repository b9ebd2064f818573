/*
 * Shared rounded-corner shapes, one per surface kind.
 */
package com.daltaren.ecoghost.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Shared corner shapes.
 */
object EcoShape {
    val card = RoundedCornerShape(4.dp)
    val field = RoundedCornerShape(3.dp)
    val fab = RoundedCornerShape(6.dp)
    /**
     * Only the top corners are rounded; the bottom corners stay square.
     */
    val sheet = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
}
