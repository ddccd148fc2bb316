/*
 * Adds no members, so it behaves exactly as cfgComercio_changeNmComercio.
 */
package com.sylefen.pwjar.cards;

public class cfgComercio_ extends cfgComercio_changeNmComercio {

}
