package com.sylefen.pwjar.cards;

/**
 * Empty subclass; after a redial the already printed QR ticket is waited for exactly as in
 * sale_qrcode.
 */
public class sale_printQr2 extends sale_qrcode {
}
