/*
 * Adds nothing of its own, so the card behaves exactly as cfgConGprs_menuCfgIpHost under another
 * class name.
 */
package com.sylefen.pwjar.cards;

public class cfgConGprs_ extends cfgConGprs_menuCfgIpHost {
}
