package com.sylefen.pwjar.cards;

/**
 * Empty subclass; the second card attempt of the monochrome display behaves exactly as
 * card_passCard2.
 */
public class card_monoCard2 extends card_passCard2 {
}
