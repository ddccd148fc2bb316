package com.sylefen.pwjar.cards;

/**
 * Empty subclass; behaves exactly as card_passCard, reached from sale.wsc#passCardDcc.
 */
public class card_passCardDCC extends card_passCard {
}
