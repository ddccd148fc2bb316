/*
 * Adds nothing, so it acts exactly like the tipOff_enterRef entry card.
 */
package com.sylefen.pwjar.cards;

public class tipOff_ extends tipOff_enterRef {
}
