/*
 * Reuses posserv_tipoServicio unchanged, with no fields or methods of its own.
 */
package com.sylefen.pwjar.cards;

public class posserv_ extends posserv_tipoServicio{
}
