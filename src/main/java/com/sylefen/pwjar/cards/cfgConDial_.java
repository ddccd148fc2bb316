/*
 * Inherits all of the dial-up top menu's behavior and adds nothing of its own.
 */
package com.sylefen.pwjar.cards;

public class cfgConDial_ extends cfgConDial_menuDial {
}
