/*
 * Reuses sale_enterCurrency unchanged, so this card shows the same currency menu.
 */
package com.sylefen.pwjar.cards;

public class sale_ extends sale_enterCurrency {

}
