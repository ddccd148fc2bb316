/*
 * Adds nothing of its own, so the card behaves exactly as cfgConEth_menuCfgEthernet under another
 * class name.
 */
package com.sylefen.pwjar.cards;

public class cfgConEth_ extends cfgConEth_menuCfgEthernet {
}
