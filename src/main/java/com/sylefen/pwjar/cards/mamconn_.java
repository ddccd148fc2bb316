/*
 * Adds nothing, so it behaves exactly like the mamconn_configDev connection-type menu.
 */
package com.sylefen.pwjar.cards;

public class mamconn_
    extends mamconn_configDev {
}
