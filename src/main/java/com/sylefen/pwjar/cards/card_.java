/*
 * Reuses card_passCard unchanged under a second class name.
 */
package com.sylefen.pwjar.cards;

public class card_ extends card_passCard {
}
