/*
 * Adds nothing to listaServico_listaServico and inherits all of its behaviour.
 */
package com.sylefen.pwjar.cards;

public class listaServico_ extends listaServico_listaServico {
}
