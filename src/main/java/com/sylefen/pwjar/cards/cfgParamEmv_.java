/*
 * Adds nothing and inherits the terminal capabilities display card unchanged.
 */
package com.sylefen.pwjar.cards;

public class cfgParamEmv_ extends cfgParamEmv_consultCapacidadeTerminal {
}
