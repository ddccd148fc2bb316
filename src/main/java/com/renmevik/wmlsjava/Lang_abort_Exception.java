/*
 * Unchecked exception carrying the message built by Lang.abort.
 */
package com.renmevik.wmlsjava;

import java.lang.String;

public class Lang_abort_Exception extends RuntimeException {
  public Lang_abort_Exception(String message) {
    super(message);
  }
}
