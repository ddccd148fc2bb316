/*
 * Behaves exactly as pgrssbarpt_wactionsurf and adds nothing to the inherited card.
 */
package com.sylefen.pwjar.cards;

public class pgrssbarpt_ extends pgrssbarpt_wactionsurf{}
