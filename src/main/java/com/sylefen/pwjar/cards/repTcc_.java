/*
 * Takes everything from repTcc_menuRepTcc, so it shows the same three-option report menu.
 */
package com.sylefen.pwjar.cards;

public class repTcc_ extends repTcc_menuRepTcc {}
