/*
 * Holds the platform name "A920" as a shared constant.
 */
package com.sylefen.pwhal.pax;

public interface Constants {
    String PLAT_NAME = "A920";
}
