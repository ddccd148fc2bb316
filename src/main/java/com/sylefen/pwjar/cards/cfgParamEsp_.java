/*
 * Adds nothing and inherits the NUMERO LOTE input card from cfgParamEsp_changeLote.
 */
package com.sylefen.pwjar.cards;

public class cfgParamEsp_ extends cfgParamEsp_changeLote {
}
