/*
 * Reuses pgrssbarsp_wactionsurf unchanged, with no fields or methods of its own.
 */
package com.sylefen.pwjar.cards;

public class pgrssbarsp_ extends pgrssbarsp_wactionsurf{
}
