/*
 * Behaves exactly as pgrssbar_lowc_wactionsurf and adds nothing to the inherited card.
 */
package com.sylefen.pwjar.cards;

public class pgrssbar_lowc_ extends pgrssbar_lowc_wactionsurf{}
