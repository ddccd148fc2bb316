package com.sylefen.pwjar.cards;

/**
 * Empty subclass; behaves exactly as card_monoCard, reached from sale.wsc#passCardDcc.
 */
public class card_monoCardDCC extends card_monoCard {
}
