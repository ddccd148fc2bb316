package com.sylefen.pwjar.cards;

// Behaves exactly like the error card
public class ppcllbks_core_ extends ppcllbks_core_iperror {
}
