package com.sylefen.mobile.posweb.c;

public final class R {

    private R() {
    }
}
