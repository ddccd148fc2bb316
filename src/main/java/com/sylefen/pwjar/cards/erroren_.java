/*
 * Reuses prroren_ERROR unchanged under this class name.
 */
package com.sylefen.pwjar.cards;

public class erroren_ extends prroren_ERROR {}
