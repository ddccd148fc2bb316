/*
 * Adds no members, so it behaves exactly as cfgBinesCuoDif_binesDifDel1.
 */
package com.sylefen.pwjar.cards;

public class cfgBinesCuoDif_ extends cfgBinesCuoDif_binesDifDel1 {

}
