/*
 * Display helpers that map currency codes to flag drawables, format integer amounts in hundredths
 * as text, and turn card class names into WML URLs.
 */
package com.sylefen.pwjar.util

import com.sylefen.posweb_app.R

private val map: Map<String, Int> = mapOf(
        "CAD" to R.drawable.bandeira_canada,
        "PEN" to R.drawable.bandeira_peru,
        "JPY" to R.drawable.bandeira_japan,
        "USD" to R.drawable.bandeira_usa,
        "BRL" to R.drawable.bandeira_brazil,
        "ARS" to R.drawable.bandeira_argentina,
        "COP" to R.drawable.bandeira_colombia,
        "ECS" to R.drawable.bandeira_ecuador,
        "MXN" to R.drawable.bandeira_mexico,
        "CNY" to R.drawable.bandeira_china,
        "CLP" to R.drawable.bandeira_chile,
        "GBP" to R.drawable.bandeira_uk,
        "EUR" to R.drawable.bandeira_ue,
        "PAB" to R.drawable.bandeira_panama,
        "CHF" to R.drawable.bandeira_switzerland,
        "BOB" to R.drawable.bandeira_bolivia
)

/**
 * The value is read as hundredths. For example, 5 becomes "0.05", -42 becomes "-0.42", and
 * 123456789 becomes "1234567.89", then "1234,567.89", then "1,234,567.89". Int holds at most eight
 * integer digits, so two comma passes are enough.
 */
fun formatToCurrency(value: Int): String {
    val negative = value < 0
    var currency = value.toString().removePrefix("-")
    if (currency.length > 2) {
        currency = StringBuilder().append(currency.substring(0, currency.length - 2)).append(".").append(currency.substring(currency.length - 2)).toString()
        if (currency.length > 6) {
            currency = StringBuilder().append(currency.substring(0, currency.length - 6)).append(",")
                    .append(currency.substring(currency.length - 6)).toString()
            if (currency.length > 10) {
                currency = StringBuilder().append(currency.substring(0, currency.length - 10)).append(",")
                        .append(currency.substring(currency.length - 10)).toString()
            }
        }
    } else if (currency.length == 1) {
        currency = "0.0$currency"
    } else if (currency.length == 2) {
        currency = "0.$currency"
    } else {
        currency = "0.00"
    }
    return if (negative) "-$currency" else currency
}

/**
 * The result always starts with "i:". For example, "menu_main" gives "i:menu.wml#main" and "menu_"
 * gives "i:menu.wml". A name without an underscore gives only "i:". Every underscore is replaced,
 * not just the first.
 */
fun javaCardToPWUrl(cardClassName: String): String {
    val url: StringBuilder = StringBuilder()
    url.append("i:")
    if (cardClassName.contains("_")) {
        if (cardClassName.indexOf('_') == cardClassName.length - 1) {
            url.append(cardClassName.replace("_", ".wml"))
        } else {
            url.append(cardClassName.replace("_", ".wml#"))
        }
    }
    return url.toString()
}

fun getMap(): Map<String, Int> {
    return map
}

fun getFlagId(currencyCode: String): Int {
    // Codes missing from the map fall back to the Canadian flag drawable.
    return map[currencyCode] ?: R.drawable.bandeira_canada
}
