/*
 * Adds nothing of its own; it inherits all behavior from cfgConexion_menuConexion.
 */
package com.sylefen.pwjar.cards;

public class cfgConexion_ extends cfgConexion_menuConexion {
}
