package com.sylefen.pwjar.cards;

/**
 * Empty subclass; behaves exactly as card_monoCard2 (the QR choice comes as a key to cardEvent).
 */
public class card_monoCard2Qr extends card_monoCard2 {
}
