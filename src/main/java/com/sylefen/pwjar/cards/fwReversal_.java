/*
 * Reuses fwReversal_mainCard unchanged under this class name.
 */
package com.sylefen.pwjar.cards;

public class fwReversal_ extends fwReversal_mainCard{
}
