/*
 * Takes all behaviour from prrorpt_ERROR, so it shows the same error message with an OK button
 * that leads home.
 */
package com.sylefen.pwjar.cards;

public class prrorpt_ extends prrorpt_ERROR {}
