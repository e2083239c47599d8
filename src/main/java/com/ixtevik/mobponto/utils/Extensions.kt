// Kotlin extension form of QueryUtilsKt.parseQuery, as MainActivity imports it.
package com.ixtevik.mobponto.utils

/**
 * The receiver is passed unchanged, and all parsing rules are those of QueryUtilsKt.parseQuery.
 */
fun String.parseQuery(): Map<String, String> = QueryUtilsKt.parseQuery(this)
