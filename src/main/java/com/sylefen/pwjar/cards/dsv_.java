/*
 * Reuses dsv_menuDsv unchanged under this class name.
 */
package com.sylefen.pwjar.cards;

public class dsv_ extends dsv_menuDsv {

}
