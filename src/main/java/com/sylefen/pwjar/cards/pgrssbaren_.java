/*
 * Behaves exactly as pgrssbaren_wactionsurf and adds nothing to the inherited card.
 */
package com.sylefen.pwjar.cards;

public class pgrssbaren_ extends pgrssbaren_wactionsurf{}
