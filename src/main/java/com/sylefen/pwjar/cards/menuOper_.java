/*
 * Adds nothing to the operations menu and reuses all of its behaviour under this name.
 */
package com.sylefen.pwjar.cards;

public class menuOper_ extends menuOper_menuOperaciones {
}
