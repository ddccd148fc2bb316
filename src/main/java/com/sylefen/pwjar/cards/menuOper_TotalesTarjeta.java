package com.sylefen.pwjar.cards;

/**
 * Empty subclass; the totals menu shown again after an empty batch, exactly as
 * menuOper_menuTotales.
 */
public class menuOper_TotalesTarjeta extends menuOper_menuTotales {
}
