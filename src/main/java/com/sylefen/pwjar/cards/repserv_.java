/*
 * Reuses repserv_receipt unchanged, giving the same print flow under another card name.
 */
package com.sylefen.pwjar.cards;

public class repserv_ extends repserv_receipt {

}
