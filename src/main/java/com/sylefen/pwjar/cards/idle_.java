/*
 * Reuses idle_appconfig unchanged under this class name.
 */
package com.sylefen.pwjar.cards;

public class idle_ extends idle_appconfig{}
