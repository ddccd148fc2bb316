package com.sylefen.pwjar.cards;

/**
 * Empty subclass; behaves exactly as card_monoCard (the QR choice comes as a key to cardEvent).
 */
public class card_monoCardQr extends card_monoCard {
}
