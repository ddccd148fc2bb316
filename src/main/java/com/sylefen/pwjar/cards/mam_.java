/*
 * Adds nothing of its own and reuses mam_login's behavior unchanged.
 */
package com.sylefen.pwjar.cards;

public class mam_ extends mam_login {
}
