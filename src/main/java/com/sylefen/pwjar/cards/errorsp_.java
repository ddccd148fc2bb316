/*
 * Reuses prrorsp_ERROR unchanged under this class name.
 */
package com.sylefen.pwjar.cards;

public class errorsp_ extends prrorsp_ERROR{}
