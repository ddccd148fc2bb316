/*
 * Reuses menuSist_menuSist's behavior unchanged under this class name.
 */
package com.sylefen.pwjar.cards;

public class menuSist_ extends menuSist_menuSist {
}
