/*
 * Holds a category's display fields; parentName is optional and defaults to null.
 */
package com.daltaren.ecoghost.data

data class Category(
    val id: String,
    val name: String,
    val icon: String?,
    val color: String?,
    val parentName: String? = null,
)
