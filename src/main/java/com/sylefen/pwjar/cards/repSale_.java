/*
 * Takes everything from repSale_rcptTitle, so showing it immediately navigates to the card named
 * by vAFTTITLE.
 */
package com.sylefen.pwjar.cards;

public class repSale_ extends repSale_rcptTitle {}
