/*
 * Adds nothing and inherits the whole TPDU 1 input card from cfgHost_changeTPDUPrincipal.
 */
package com.sylefen.pwjar.cards;

public class cfgHost_ extends cfgHost_changeTPDUPrincipal {
}
