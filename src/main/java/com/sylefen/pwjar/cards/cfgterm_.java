/*
 * Reuses cfgterm_changeClaveSist unchanged, inheriting its input screen and its OK handling.
 */
package com.sylefen.pwjar.cards;

public class cfgterm_ extends cfgterm_changeClaveSist {
}
