/*
 * Adds nothing, so it acts exactly like the vp1_idleConfigurado card.
 */
package com.sylefen.pwjar.cards;

public class vp1_ extends vp1_idleConfigurado{
}
