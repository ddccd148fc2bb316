package com.sylefen.pwjar.cards;

/**
 * Empty subclass; the card prompt of the monochrome display behaves exactly as card_passCard.
 */
public class card_monoCard extends card_passCard {
}
