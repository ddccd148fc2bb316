/*
 * Adds nothing and inherits the add-commerce input card from cfgTBCom_addComercio.
 */
package com.sylefen.pwjar.cards;

public class cfgTBCom_ extends cfgTBCom_addComercio {
}
