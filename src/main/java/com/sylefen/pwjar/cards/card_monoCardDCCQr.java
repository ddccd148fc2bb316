package com.sylefen.pwjar.cards;

/**
 * Empty subclass; behaves exactly as card_monoCardDCC (the QR choice comes as a key to cardEvent).
 */
public class card_monoCardDCCQr extends card_monoCardDCC {
}
