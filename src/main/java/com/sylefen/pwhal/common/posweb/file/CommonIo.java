/*
 * Declares an empty public class with no fields or methods.
 */
package com.sylefen.pwhal.common.posweb.file;

public class CommonIo {
}
