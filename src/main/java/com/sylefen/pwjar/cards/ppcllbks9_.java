package com.sylefen.pwjar.cards;

// Behaves exactly like the error card
public class ppcllbks9_ extends ppcllbks9_iperror {
}
