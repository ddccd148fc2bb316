/*
 * Adds nothing to ini_comercio, so it behaves exactly like the merchant entry card.
 */
package com.sylefen.pwjar.cards;

public class ini_ extends ini_comercio{

}
