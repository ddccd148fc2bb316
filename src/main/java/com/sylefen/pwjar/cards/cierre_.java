/*
 * Reuses cierre_checkCierre unchanged under this class name.
 */
package com.sylefen.pwjar.cards;

public class cierre_ extends cierre_checkCierre {
}
